public class Cleanup {

	/** Logout's cache reset (Scrollable.resetClientState): the scripts read so far. */
	public static void flush(byte guard) {
		ScriptStore.scriptCache.flush(false);
	}
}
