/**
 * Holds a cached palette, cached pixels and an array of indexed sprites.
 */
public class EffectSprites {
	public static int[] cachedPalette;
	public static int[] cachedPixels;
	public static IndexedSprite[] indexedSprites;
}
