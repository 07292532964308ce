public class OutBuffer {

	/**
	 * A per-tick step of client.tick while loading (states 0 and 5, after
	 * LoginCache.advanceLoading; guard 127); nothing in the tree shows its work, so it does
	 * nothing.
	 */
	public static void processOutput(byte guard) {
	}
	public static int clickX;
}
