public class FontHolder {

	public static java.awt.Font font;
	public static int keepAliveCount;

	/** The config archive for the remaining config loaders. */
	public static void setStore(Archive archive, int i) {
		// Both config loaders read from the same archive.
		FontCache.archive = archive;
		CursorManager.cursorArchive = archive;
	}
}
