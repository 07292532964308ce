public class DownloadRequest {
	public static LinkedNode downloadRequest;
	public static int inventoryCycle;
	public static boolean useLZMA;
	public static byte xorKey;

	/** Logout's cache reset (Scrollable.resetClientState): the sequences. */
	public static void cancel(int guard) {
		Player.resetSequenceCache(0);
	}

	/** Tells the update server whether the player is logged in: 2 logged in, 3 not, with 3 zero bytes. */
	public static void resetState(int guard, boolean flag) {
		// With no update connection there is nothing to tell.
		if (client.updateConnection == null)
			return;
		try {
			Buffer buffer = new Buffer(4);
			buffer.writeByte(flag ? 2 : 3, (byte) -58);
			buffer.writeMedium(1870, 0);
			client.updateConnection.writeBuffered(true, 4, 0, buffer.payload);
		} catch (java.io.IOException ioException) {
			// After a failed write the connection is closed and dropped and the failure counted;
			// an error on close is ignored so the reset still completes.
			try {
				client.updateConnection.close(5073);
			} catch (Exception exception) {
				/* empty */
			}
			client.updateConnection = null;
			AmbientSound.failureCount++;
		}
	}

	public static void clearStatics(int guard) {
		downloadRequest = null;
	}
}
