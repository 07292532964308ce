public class HeightMap {
	public static int[] blendCounts;

	public static void clearStatics(int guard) {
		blendCounts = null;
		OverlayDefinition.heights = null;
	}

	public static void processHeights(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
