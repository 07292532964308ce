/**
 * Keeps its own static cachedPixels int array, which starts out null.
 */
public class PixelCache {
	public static int[] cachedPixels;
}
