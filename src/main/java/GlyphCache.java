/**
 * Holds one static array of IndexedSprite palette sprites, null until assigned.
 */
public class GlyphCache {
	public static IndexedSprite[] cachedSprites;
}
