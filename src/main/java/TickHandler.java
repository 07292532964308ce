public class TickHandler {

	/**
	 * The background tasks' turn while a long step holds the loop (StringEntry.flushIfDue, as the
	 * login handshake does around its blocking read): both task queues are pumped.
	 */
	public static void tick(byte guard) {
		// Either queue may still be null here; a missing one is skipped and the other is still
		// pumped.
		if (client.taskQueue != null)
			client.taskQueue.pump((byte) -123);
		if (LoginCache.taskQueue != null)
			LoginCache.taskQueue.pump((byte) -120);
	}
}
