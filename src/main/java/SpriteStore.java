/**
 * Holds flameSprites, a shared array of IndexedSprite that stays null until assigned.
 */
public class SpriteStore {
	public static IndexedSprite[] flameSprites;
}
