public class ClientState implements Runnable {

	public static int cameraOffsetY;
	public static int cameraTarget;
	public static boolean chatDirty;
	public static boolean inputActive;
	public static int maxHeight;
	public static int menuStyle;
	public static int packetSize;
	public static int[] palette;
	public static int[] soundEffectLocations = new int[50];
	public static ClientState soundSystem;

	// The sound system: the players registered in its two slots; the player that empties both
	// slots asks it to stop (shutdownRequested) and waits until running clears.
	public TaskQueue[] queues = new TaskQueue[2];
	public volatile boolean shutdownRequested;
	public volatile boolean running;

	/** Keeps each registered player's line filled until asked to stop. */
	public void run() {
		running = true;
		try {
			while (!shutdownRequested) {
				for (int slot = 0; slot < 2; slot++) {
					TaskQueue player = queues[slot];
					if (player != null)
						player.update(256);
				}
				queueValue(10L, 0);
			}
		} finally {
			running = false;
		}
	}

	public static GameString formatCount(int amount, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	/** Sleeps for the given number of milliseconds. */
	public static void queueValue(long millis, int guard) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
	public static int playCounter;
}
