/**
 * Holds two shared sprite references, backSprite and the sideIcons array, both null until set.
 */
public class SpriteSet {
	public static Sprite backSprite;
	public static Sprite[] sideIcons;
}
