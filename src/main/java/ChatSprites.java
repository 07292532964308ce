/**
 * Holds one shared sprite, chatSprite, and has no logic.
 */
public class ChatSprites {

	public static Sprite chatSprite;
}
