public class UiState {
	public static boolean menuOpen;
	public static int publicFilter;

	public static void removeFriend(long nameHash, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	/** Lets go of the interface widgetId is in (-1 for none): it is loaded again when next shown. */
	public static void clearPendingWidget(int widgetId, byte guard) {
		if (widgetId != -1)
			InterfaceLoader.unloadInterface(widgetId >> 16, guard);
	}
}
