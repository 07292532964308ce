/**
 * Holds a cached sprite, a chat box redraw flag and a path count.
 */
public class Entity {
	public static Sprite cachedSprite;
	public static boolean chatboxRedraw;

	public static int pathCount;
}
