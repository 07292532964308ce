public class MenuLookup {
	/** Per menu option: the second argument (a packed interface id for interface options). */
	public static int[] optionIds = new int[500];

	/** The interface component of packedId (interface << 16 | child), loading the interface if needed. */
	public static Widget findOption(int guard, int packedId) {
		int group = packedId >> 16;
		int child = packedId & 0xffff;
		if (SubTable.entries[group] == null || SubTable.entries[group][child] == null) {
			if (!SubValidator.validate(0, group))
				return null;
		}
		return SubTable.entries[group][child];
	}

	/**
	 * Draws the minimap marks of the locs on tile (x, y) of plane with the two colours given: the
	 * wall on the tile as a line along the tile's edge in the minimap image
	 * (ClientGlobals.tileBuffer, 512 wide, 4 pixels a tile, laid out as
	 * ChannelMixStream.buildRegionObjects lays the tiles), colourB for a wall with options (a
	 * door), colourA for the rest. Wall type 0 is one edge (rotation 0 west, 1 north, 2 east, 3
	 * south), 2 two edges (rotation and the next), 3 the corner pixel between those two, 9 the
	 * diagonal.
	 */
	public static void placeObject(int colourA, int y, int x, int guard, int colourB, int plane) {
		int uid = Connection.sceneMap.getObjectA(plane, x, y);
		if (uid == 0)
			return;
		int config = Connection.sceneMap.getObjectConfig(plane, x, y, uid);
		int type = config & 0x1f;
		int rotation = config >> 6 & 3;
		int colour = ActionHandler.getCachedDefinition(uid >> 14 & 0x7fff, -123).actions != null ? colourB : colourA;
		int[] pixels = ClientGlobals.tileBuffer.pixels;
		int offset = 24624 + 4 * x + 2048 * (103 - y);
		if (type == 0 || type == 2) {
			markEdge(pixels, offset, rotation, colour);
			if (type == 2)
				markEdge(pixels, offset, rotation + 1 & 3, colour);
		} else if (type == 3) {
			int column = rotation == 1 || rotation == 2 ? 3 : 0;
			int row = rotation >= 2 ? 3 : 0;
			pixels[offset + column + row * 512] = colour;
		} else if (type == 9) {
			for (int step = 0; step < 4; step++) {
				int column = (rotation & 1) == 0 ? step : 3 - step;
				pixels[offset + column + (3 - step) * 512] = colour;
			}
		}
	}

	/** One 4-pixel edge of the tile cell at offset: 0 west, 1 north, 2 east, 3 south. */
	public static void markEdge(int[] pixels, int offset, int side, int colour) {
		for (int step = 0; step < 4; step++) {
			if (side == 0)
				pixels[offset + step * 512] = colour;
			else if (side == 1)
				pixels[offset + step] = colour;
			else if (side == 2)
				pixels[offset + 3 + step * 512] = colour;
			else
				pixels[offset + step + 3 * 512] = colour;
		}
	}
}
