public class Cleanup {

	public static void flush(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
