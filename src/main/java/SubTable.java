public class SubTable {
	// The loaded interfaces: one array of components per interface id, sized from the interface
	// archive in TileCache.initArchives.
	public static Widget[][] entries;
	public static Buffer responseBuffer;
	public static int spellWidgetId;

	public static void clearStatics(int guard) {
		entries = null;
		responseBuffer = null;
	}

	/**
	 * Mixes two RGB colours: alpha 0 gives from, 256 gives to. Red and blue are blended together in
	 * one word, green on its own.
	 */
	public static int blendColor(byte guard, int from, int to, int alpha) {
		// Each channel product is at most 255 * 256, which fits in 16 bits. So red and blue can
		// share one multiply without carrying into each other. For example, from 0x400000 to
		// 0x000040 at alpha 128 gives 0x200020.
		int inverse = 256 - alpha;
		return ((from & 0xff00ff) * inverse + (to & 0xff00ff) * alpha & 0xff00ff00)
				+ ((from & 0xff00) * inverse + (to & 0xff00) * alpha & 0xff0000) >> 8;
	}
}
