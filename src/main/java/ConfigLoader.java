public class ConfigLoader {
	public static Sprite cachedSprite;

	public static void setStores(Archive archiveA, byte guard, Archive archiveB) {
		throw new UnsupportedOperationException("not written");
	}
}
