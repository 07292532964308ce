/**
 * Keeps the "modicons" text, built at class load by ActionHandler.createEncodedText, and an
 * IndexedSprite array.
 */
public class IconSprites {
	public static GameString effectSpritesName = ActionHandler.createEncodedText("modicons", -80);
	public static IndexedSprite[] mapSceneSprites;
}
