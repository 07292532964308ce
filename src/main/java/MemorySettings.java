public class MemorySettings {
	/** The master index store (index 255) of the disk cache, null without a disk cache. */
	public static SoundMixer cacheStore;

	public static void clearStatics(boolean flag) {
		cacheStore = null;
	}

	/** Switches the client to low memory (lowmem argument). */
	public static void setLowMemory(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
