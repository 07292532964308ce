/**
 * Holds one shared sprite in a static field, null until assigned.
 */
public class MenuSprites {
	public static Sprite menuSprite;
}
