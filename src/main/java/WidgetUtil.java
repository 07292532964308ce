public class WidgetUtil {

	/**
	 * Logout's cache reset (Scrollable.resetClientState): the entries of config groups 8 and 16.
	 */
	public static void resetCounters(int guard) {
		// After these flushes the entries are read from the store again when next asked for.
		GameString.entryCache.flush(false);
		IntegerNode.loginCache.flush(false);
	}

	/**
	 * Logout's cache reset (Scrollable.resetClientState): the spot animations' definitions and
	 * their models.
	 */
	public static void resetState(byte guard) {
		DefinitionCache.widgets.flush(false);
		Caches.modelCache.flush(false);
	}
}
