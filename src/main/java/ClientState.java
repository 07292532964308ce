public class ClientState {

	public static int cameraOffsetY;
	public static int cameraTarget;
	public static boolean chatDirty;
	public static int effectsVolume;
	public static boolean inputActive;
	public static int maxHeight;
	public static int menuStyle;
	public static int mouseButton;
	public static int packetSize;
	public static int[] palette;
	public static int[] soundEffectLocations = new int[50];
	public static ClientState soundSystem;

	// The sound system: the players registered in its two slots; the player that empties both
	// slots asks it to stop (shutdownRequested) and waits until running clears.
	public TaskQueue[] queues = new TaskQueue[2];
	public volatile boolean shutdownRequested;
	public volatile boolean running;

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
