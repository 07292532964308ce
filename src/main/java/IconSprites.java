public class IconSprites {
	public static GameString effectSpritesName;
	public static IndexedSprite[] iconSprites;
}
