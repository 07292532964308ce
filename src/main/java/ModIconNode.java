/**
 * A static holder for the modIcons sprite array and the privateChatMode int.
 */
public class ModIconNode {
	public static IndexedSprite[] modIcons;
	public static int privateChatMode;
}
