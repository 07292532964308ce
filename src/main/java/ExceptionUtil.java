public class ExceptionUtil {

	public static void resetErrors(int i) {
		throw new UnsupportedOperationException("not written");
	}
}
