public class ModelLoader {

	/** Decodes file fileId of group groupId as an array of sprites; null if it is not loaded. */
	public static Sprite[] load(int groupId, int guard, Archive archive, int fileId) {
		// loadSpriteArray is given no file, so it builds from what this call just loaded; keep the
		// two calls in this order.
		if (!ChatLog.loadSprite(fileId, (byte) 0, groupId, archive))
			return null;
		return ModelBuilder.loadSpriteArray((byte) -124);
	}
}
