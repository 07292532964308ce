/**
 * Holds one static Sprite array named sprites, null until assigned.
 */
public class HintIcons {
	public static Sprite[] sprites;
}
