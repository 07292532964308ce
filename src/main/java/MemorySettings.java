public class MemorySettings {
	/** The master index store (index 255) of the disk cache, null without a disk cache. */
	public static SoundMixer cacheStore;

	public static void clearStatics(boolean flag) {
		// Code reading it takes null as running without a disk cache.
		cacheStore = null;
	}

	/** Switches the client to low memory (lowmem argument). */
	public static void setLowMemory(int guard) {
		// lowDetail is the flag sent at login; the others make loading and drawing use less memory
		ObjectDefinition.markInitialized(guard);
		DetailSettings.lowMemory = true;
		ClientFlags.lowMemory = true;
		DisplaySettings.lowDetail = true;
	}
}
