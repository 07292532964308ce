public class UiState {
	public static boolean menuOpen;
	public static int publicFilter;

	public static void removeFriend(long nameHash, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	public static void clearPendingWidget(int widgetId, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
