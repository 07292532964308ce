public class SpriteLoader {
	public static Archive archive;

	public static void clearStatics() {
		archive = null;
	}

	public static IndexedSprite[] decodeSprites(byte[] data, int groupId, Archive store, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	public static Sprite loadSprite(boolean flag, int shadowColor, byte guard, int itemId, int amount, int border) {
		throw new UnsupportedOperationException("not written");
	}

	public static void prepareSprite(IndexedSprite sprite, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
