public class HeightMap {
	public static int[] blendCounts;

	public static void clearStatics(int guard) {
		// After this, any reader of these arrays sees null.
		blendCounts = null;
		OverlayDefinition.heights = null;
	}

	/**
	 * A per-tick step of client.tick (guard 118); nothing in the tree shows its work, so it does
	 * nothing.
	 */
	public static void processHeights(int guard) {
	}
}
