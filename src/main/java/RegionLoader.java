public class RegionLoader {
	public static int[] paletteB = new int[256];
	public static TextureLoader prefetchQueue = new TextureLoader();
	public static Sprite[] tabSprites;

	public static void clearStatics(int guard) {
		paletteB = null;
		prefetchQueue = null;
		tabSprites = null;
	}

	// Loading screen (game state 0): status text and percent. The third argument is only ever null.
	public static void drawLoading(GameString text, int guard, java.awt.Color color, int percent) {
		throw new UnsupportedOperationException("not written");
	}
}
