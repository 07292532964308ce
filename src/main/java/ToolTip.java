public class ToolTip {
	public static int area;
	public static GameString colorPrefix11 = ActionHandler.createEncodedText("glow3:", -98);
	public static GameString colorPrefix11Alt;
	public static GameString fogSpritesName = ActionHandler.createEncodedText("fog", -80);
	public static int heldButton;
	public static int keyWriteIndex;
	public static GameString label12C;
	public static GameString label27C;
	// Read and filled by ModalMenu.getCachedEntry; the size is not known from the uses.
	public static LoginCache objectCache = new LoginCache(64);
	public static boolean showAlt;
	// Flushed by TileCache.clearCaches; the size is not known from the uses.
	public static LoginCache tooltipCache = new LoginCache(64);
	public static Font tooltipFont;
	public static GameString useOption;
	public static int walkOptionCount;

	public static void clearStatics(int guard) {
		colorPrefix11 = null;
		colorPrefix11Alt = null;
		fogSpritesName = null;
		label12C = null;
		label27C = null;
		objectCache = null;
		tooltipCache = null;
		tooltipFont = null;
		useOption = null;
	}

	/**
	 * Whether an item container's settings word moves a dragged item into the slot it is dropped
	 * on, emptying the slot it came from, where others swap the two: bit 29.
	 */
	public static boolean hasOption(int settings, int guard) {
		// Bit 29 of the settings word: (settings >> 29) & 1.
		return (settings >> 29 & 1) != 0;
	}

	/** The archives of the placed-object definitions: configs (group 6) and models. */
	public static void setStores(Archive archiveA, int guard, Archive archiveB) {
		ChatLog.archive = archiveA;
		// archiveB must be a CachedArchive, or the cast throws ClassCastException.
		ServerLink.archive = (CachedArchive) archiveB;
	}
}
