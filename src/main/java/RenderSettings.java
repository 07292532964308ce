public class RenderSettings {
	public static LoginCache cache = new LoginCache(64);
	public static int cameraTileY;
	public static int[] effectLevel = new int[50];
	public static int selectedItemSlot;
	public static Sprite settingsSprite;
	public static int thirdLastOpcode;

	/**
	 * Drops the cache, level table and sprite references; each reads as null after this call.
	 */
	public static void clearStatics(byte guard) {
		cache = null;
		effectLevel = null;
		settingsSprite = null;
	}

	/**
	 * Stops the music (music volume set to 0, song -1): as Loc.playSong with no archive, so the
	 * next tick cuts the song playing and nothing is loaded after it.
	 */
	public static void disableSound(boolean flag) {
		ColorDefinition.setContext(null, false, 0, -1, -256, 256, -1);
	}

	/** Switches the client to high memory (highmem argument): the flags MemorySettings.setLowMemory sets. */
	public static void setHighMemory(byte guard) {
		// The four flags are cleared together, the same set MemorySettings.setLowMemory changes.
		DetailSettings.lowDetail = false;
		DetailSettings.lowMemory = false;
		ClientFlags.lowMemory = false;
		DisplaySettings.lowDetail = false;
	}
}
