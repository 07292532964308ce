/**
 * Holds one static Sprite array, hitmarkSprites, which is null until assigned.
 */
public class HitSplats {
	public static Sprite[] hitmarkSprites;
}
