public class PlayerActor {
	public static void clearStatics(boolean flag) {
	}

	/**
	 * A per-tick step of client.tick (guard 61, the same value StringEntry.flushIfDue passes
	 * TickHandler.tick). No method of the first commit fits it and nothing in the tree shows its
	 * work, so for now it does nothing.
	 */
	public static void processPlayers(byte guard) {
	}
}
