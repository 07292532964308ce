public class PortSelector {
	public static int[] slotTable = new int[500];
	// One collision map per plane.
	public static TileInfo[] tileInfos = new TileInfo[4];

	public static void clearStatics(int guard) {
		slotTable = null;
		tileInfos = null;
	}

	public static void pollPorts(byte guard) {
		throw new UnsupportedOperationException("not written");
	}

	// Item definition setup: config archive, model archive, members-world flag, small font.
	public static void setStores(byte guard, Archive configArchive, Archive modelArchive, boolean members, Font font) {
		throw new UnsupportedOperationException("not written");
	}
}
