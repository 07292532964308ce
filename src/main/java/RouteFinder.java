public class RouteFinder {

	public static void clearStatics(byte guard) {
		LoginTexts.headerLine1 = null;
		LoginTexts.headerLine2 = null;
		LoginTexts.headerLine3 = null;
	}

	public static boolean findRoute(boolean flag, int type, int rotation, int clickType, int sizeX, int surroundings, int destX, int startX, int objectType, int sizeY, int startY, int destY) {
		throw new UnsupportedOperationException("not written");
	}
}
