/**
 * Holds one static int array, cachedPixels, which is null until assigned.
 */
public class PixelBuffers {
	public static int[] cachedPixels;
}
