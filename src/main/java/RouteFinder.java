public class RouteFinder {
	public static GameString title;
	public static GameString primaryLabel;
	public static GameString highlightLabel;

	public static void clearStatics(byte guard) {
		title = null;
		primaryLabel = null;
		highlightLabel = null;
	}

	public static boolean findRoute(boolean flag, int type, int rotation, int clickType, int sizeX, int surroundings, int destX, int startX, int objectType, int sizeY, int startY, int destY) {
		throw new UnsupportedOperationException("not written");
	}
}
