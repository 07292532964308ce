public class RenderSettings {
	public static LoginCache cache = new LoginCache(64);
	public static int cameraTileY;
	public static int[] effectLevel = new int[50];
	public static int renderParam;
	public static Sprite settingsSprite;
	public static int thirdLastOpcode;

	public static void clearStatics(byte guard) {
		cache = null;
		effectLevel = null;
		settingsSprite = null;
	}

	public static void disableSound(boolean flag) {
		throw new UnsupportedOperationException("not written");
	}

	/** Switches the client to high memory (highmem argument): the flags MemorySettings.setLowMemory sets. */
	public static void setHighMemory(byte guard) {
		DetailSettings.lowDetail = false;
		DetailSettings.lowMemory = false;
		ClientFlags.lowMemory = false;
		DisplaySettings.lowDetail = false;
	}
}
