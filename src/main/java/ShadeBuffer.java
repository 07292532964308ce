public class ShadeBuffer {
	// Per-tile bit flags; the merge loops read index 104, so each side holds 105.
	public static int[][][] edgeFlags = new int[4][105][105];
	public static int hueOffset;
	public static int[] hueSums;
}
