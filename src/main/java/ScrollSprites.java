/**
 * Holds one shared static Sprite reference, sprite, which stays null until assigned.
 */
public class ScrollSprites {
	public static Sprite sprite;
}
