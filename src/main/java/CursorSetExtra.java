public class CursorSetExtra {
	public static LinkedQueue reflectionQueue = new LinkedQueue();

	public static void clearStatics(boolean flag) {
		reflectionQueue = null;
	}

	public static void reset(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
