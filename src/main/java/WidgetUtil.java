public class WidgetUtil {

	public static void resetCounters(int guard) {
		throw new UnsupportedOperationException("not written");
	}

	public static void resetState(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
