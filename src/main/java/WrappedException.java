public class WrappedException {
	public static int entryCount;
	// The ignore list: one name hash per entry (GraphicDefinition.removeEntry closes the gap).
	public static GameString noResultsText;

	/**
	 * addIgnore writes into ignoreList, so it has to be made again after this before names are
	 * added.
	 */
	public static void clearStatics(byte guard) {
		RuntimeExceptionWrapper.ignoreList = null;
		noResultsText = null;
	}
}
