public class SoundEntity {
	public static void clearStatics(byte guard) {
	}

	/**
	 * Asks the disk thread (FrameCounter.run) to stop and waits until it has, so shutDown can close
	 * the data store files: idleTicks 1 makes it quit at its next poll, and it wakes ioLock's
	 * waiters when it does. idleTicks 0 means no disk thread runs.
	 */
	public static void stopDiskThread(byte guard) {
		synchronized (PacketBuffer.ioLock) {
			if (WorkerState.idleTicks != 0) {
				WorkerState.idleTicks = 1;
				try {
					// The wait is capped at 5 seconds, so shutDown goes on even if the thread
					// never signals. An interrupt also ends the wait.
					PacketBuffer.ioLock.wait(5000L);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
