public class FlushHelper {

	public static void flush(int pending, int i) {
		throw new UnsupportedOperationException("not written");
	}
}
