/**
 * Holds a cached pixel array and a cached sprite array, both null until assigned.
 */
public class SharedImages {
	public static int[] cachedPixels;
	public static Sprite[] cachedSprites;
}
