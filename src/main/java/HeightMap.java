public class HeightMap {
	public static int[] blendCounts;

	public static void clearStatics(int guard) {
		blendCounts = null;
		OverlayDefinition.heights = null;
	}

	/**
	 * A per-tick step of client.tick (guard 118). No method of the first commit fits it and
	 * nothing in the tree shows its work, so for now it does nothing.
	 */
	public static void processHeights(int guard) {
	}
}
