/**
 * Holds the static array of skull icon sprites, null until assigned.
 */
public class SkullIcons {
	public static Sprite[] sprites;
}
