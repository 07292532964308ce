/**
 * Holds two static sprite arrays, both null until assigned.
 */
public class SoundSetup {
	public static Sprite[] firstSprites;
	public static Sprite[] secondSprites;
}
