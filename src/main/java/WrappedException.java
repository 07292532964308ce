public class WrappedException {
	public static int entryCount;
	// The ignore list: one name hash per entry (GraphicDefinition.removeEntry closes the gap).
	public static long[] entryKeys = new long[100];
	public static GameString noResultsText;

	public static void clearStatics(byte guard) {
		entryKeys = null;
		noResultsText = null;
	}
}
