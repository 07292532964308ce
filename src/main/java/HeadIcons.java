/**
 * Holds one static array of Sprite objects, null until assigned.
 */
public class HeadIcons {
	public static Sprite[] sprites;
}
