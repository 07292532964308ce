public class RuntimeExceptionWrapper {
	public static PacketBuffer pendingData;
	public static LoginCache secondaryCache = new LoginCache(64);

	/**
	 * The server asks for the connection to be dropped (packet 93): the next game tick logs out
	 * (GameLogic.processGameTick), which goes to the reconnect state.
	 */
	public static void requestDisconnect(int guard) {
		// Only the flag is set here; the logout itself waits for the next game tick.
		InputQueue.disconnectRequested = true;
	}
	public static long[] ignoreList = new long[100];
}
