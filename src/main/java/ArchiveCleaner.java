public class ArchiveCleaner {
	public static int cleanState;
	public static long[] friendHashes = new long[200];
	public static int mapZoomOffset;
	public static int recentMessageIndex;
	public static int redrawTimer;
	public static TileMap tileMap;
	public static boolean urgentResponse;

	public static void clearStatics(byte guard) {
		friendHashes = null;
		tileMap = null;
	}

	public static int getMouseIdleTime(int guard) {
		throw new UnsupportedOperationException("not written");
	}

	public static int getTileHeight(int guard, int y, int plane, int x) {
		throw new UnsupportedOperationException("not written");
	}

	public static void removeKey(int guard, long name) {
		throw new UnsupportedOperationException("not written");
	}

	public static void cleanArchive(int guard, long name) {
		throw new UnsupportedOperationException("not written");
	}

	public static NpcDefinition getNpcDefinition(int guard, int id) {
		throw new UnsupportedOperationException("not written");
	}
}
