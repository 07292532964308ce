public class LocPlacer {
	public static int plugFlag;

	public static void clearStatics(int guard) {
	}

	/** Adds one loc of a region's loc file to the scene and its collision to tileInfo. */
	public static void placeLoc(int x, int type, int z, int rotation, int guard, int plane, TileInfo tileInfo, Layer layer, int locId) {
		throw new UnsupportedOperationException("not written");
	}
}
