public class RequestTracker {
	public static int lookTileY;
	/**
	 * Made at class load with the argument 4096.
	 */
	public static LinkedQueue2 pendingFiles = new LinkedQueue2(4096);
	public static int statsCycle;

	/** Removes the hint arrow (packet 190): hint type 0 draws none. */
	public static void clearHint(int guard) {
		FrameTimer.hintArrowType = 0;
	}
}
