public class ClientState implements Runnable {

	public static int hintArrowOffsetY;
	public static int cameraTarget;
	public static boolean chatDirty;
	public static boolean inputActive;
	public static int maxHeight;
	public static int packetSize;
	public static int[] palette;
	public static int[] soundEffectLocations = new int[50];
	public static ClientState soundSystem;

	// The sound system: the players registered in its two slots; the player that empties both
	// slots asks it to stop (shutdownRequested) and waits until running clears.
	public TaskQueue[] queues = new TaskQueue[2];
	/**
	 * Both flags are volatile so the sound thread sees a stop request, and the stopping player
	 * sees running clear, without locks.
	 */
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
				// The 10 ms pause keeps the loop from spinning; lines are refilled at most about
				// 100 times a second.
				sleep(10L, 0);
			}
		} finally {
			// In finally, so running clears even when a player throws and a waiting stop does not
			// hang.
			running = false;
		}
	}

	/**
	 * A stack count short enough for the corner of a 32-pixel item sprite: the plain number up to
	 * 99999, then whole thousands with IntLookupTable.suffixK up to 9999999, then whole millions
	 * with SceneManager.shortNotice.
	 */
	public static GameString formatCount(int amount, int guard) {
		// Example: 99999 prints as is; 123456 gives 123 with suffixK; 12345678 gives 12 with
		// shortNotice. Division truncates, and negative amounts print plainly.
		if (amount < 100000)
			return FormatUtil.fromInt(amount, 2218);
		if (amount < 10000000)
			return TileMap.concat(new GameString[] { FormatUtil.fromInt(amount / 1000, 2218), IntLookupTable.suffixK }, (byte) 0);
		return TileMap.concat(new GameString[] { FormatUtil.fromInt(amount / 1000000, 2218), SceneManager.shortNotice }, (byte) 0);
	}

	/** Sleeps for the given number of milliseconds. */
	public static void sleep(long millis, int guard) {
		// An interrupt ends the sleep early and is swallowed, so the thread's interrupt flag stays
		// cleared.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
	public static int plane;
}
