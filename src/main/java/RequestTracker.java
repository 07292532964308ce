public class RequestTracker {
	public static int lookTileY;
	public static LinkedQueue2 pendingFiles = new LinkedQueue2(4096);
	public static int statsCycle;

	public static void clearHint(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
