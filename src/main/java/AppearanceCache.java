public class AppearanceCache {
	public static Sprite[] tintedSprites;
}
