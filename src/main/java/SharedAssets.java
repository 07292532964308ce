/**
 * Holds a cached sprite and the GameString made from "tinted" when the class loads.
 */
public class SharedAssets {
	public static Sprite cachedSprite;
	public static GameString tintedSpritesName = ActionHandler.createEncodedText("tinted", -80);
}
