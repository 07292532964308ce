/**
 * Samples two values into 500-slot arrays every 50 ms on its own thread until running is cleared,
 * updating them under lock. The static index tables are shared with the player update decoding,
 * and clearStatics releases them.
 */
public class MusicPlayer implements Runnable {
	public static int[] localPlayerIndices = new int[2048];
	public static byte[][][] tileShadows;
	public static int[] removedPlayerIndices;
	public boolean running = true;
	public Object lock = new Object();
	public static GameString updateLabel = ActionHandler.createEncodedText("System update in: ", -121);
	public int[] mouseXs;
	public int[] mouseYs;
	public int sampleCount;
	public static int viewTooltipComponent;
	public static int runCount;
	public static GameString activeLabel;
	public static Sprite redstone3Mirrored;
	public static TrackEntity[] tracks;
	public static short[][] appearanceColors;

	@Override
	public void run() {
		runCount++;
		// Record up to 500 samples, one every 50 ms, until stopped.
		while (running) {
			synchronized (lock) {
				// Once 500 samples are stored, new ones are dropped, but the loop keeps sleeping
				// until running is false.
				if (sampleCount < 500) {
					mouseXs[sampleCount] = TextureLoader.mouseX;
					// The y array takes ErrorCounter.activeIndex, not a second mouse field.
					mouseYs[sampleCount] = ErrorCounter.activeIndex;
					sampleCount++;
				}
			}
			BitmapPool.sleep(-67, 50L);
		}
	}

	public static void clearStatics(int i) {
		// Only an argument of 14 or more clears anything; viewTooltipComponent and runCount are
		// left as they are.
		if (i >= 14) {
			localPlayerIndices = null;
			tracks = null;
			removedPlayerIndices = null;
			activeLabel = null;
			redstone3Mirrored = null;
			updateLabel = null;
			tileShadows = null;
			appearanceColors = null;
		}
	}

	public MusicPlayer() {
		sampleCount = 0;
		mouseYs = new int[500];
		mouseXs = new int[500];
	}

	static {
		tracks = new TrackEntity[4];
		appearanceColors = new short[][] { { 6798, 107, 10283, 16, 4797, 7744, 5799, 4634, -31839, 22433, 2983, -11343 }, { 8741, 12, -1506, -22374, 7735, 8404, 1701, -27106, 24094, 10153, -8915, 4783, 1341, 16578, -30533, 25239 }, { 25238, 8742, 12, -1506, -22374, 7735, 8404, 1701, -27106, 24094, 10153, -8915, 4783, 1341, 16578, -30533 }, { 4626, 11146, 6439, 12, 4758, 10270 }, { 4550, 4537, 5681, 5673, 5790, 6806, 8076, 4574 } };
		viewTooltipComponent = -1;
		activeLabel = updateLabel;
		removedPlayerIndices = new int[1000];
	}
}
