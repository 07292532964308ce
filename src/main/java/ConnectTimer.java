public class ConnectTimer {
	public static long connectStart;

	public static void clearStatics(boolean flag) {
	}

	public static void resetTimer(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
