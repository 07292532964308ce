public class Entity {
	public static Sprite cachedSprite;
	public static boolean chatboxRedraw;

	public static void processEntities(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
	public static int pathCount;
}
