public class SpriteDecoder {
	public static GameString label12B;
	public static GameString label22B;

	/**
	 * Decodes file fileId of group groupId into the shared sprite tables and builds one sprite from
	 * them, as Clock.loadTexture does. Returns null when the file is not loaded.
	 */
	public static Sprite decodeSprite(Archive archive, byte guard, int fileId, int groupId) {
		// Only entry 0 becomes a sprite, so a file with several frames yields its first frame.
		if (!ChatLog.loadSprite(fileId, (byte) 0, groupId, archive))
			return null;
		return SoundMixer.createSprite(96);
	}
}
