public class ConnectTimer {
	public static long connectStart;

	public static void clearStatics(boolean flag) {
	}

	/** Starts the update connection's clock when the client sets up. */
	public static void resetTimer(byte guard) {
		connectStart = Clock.getAdjustedTime(-5321);
	}
}
