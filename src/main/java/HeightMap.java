public class HeightMap {
	public static int[] blendCounts;
	public static int[][][] tileHeights;

	public static void clearStatics(int guard) {
		blendCounts = null;
		tileHeights = null;
	}

	public static void processHeights(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
