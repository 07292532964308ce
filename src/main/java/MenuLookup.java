public class MenuLookup {
	/** Per menu option: the second argument (a packed interface id for interface options). */
	public static int[] optionIds = new int[500];

	/** The interface component of packedId (interface << 16 | child), loading the interface if needed. */
	public static Widget findComponent(int guard, int packedId) {
		// 0x00120005 splits into interface 18, child 5.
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
	 * diagonal. A wall with a map scene, and the tile's other object and ground decoration
	 * with one, show the map scene instead (drawMapScene).
	 */
	public static void drawMinimapLocs(int colourA, int y, int x, int guard, int colourB, int plane) {
		// Map scenes go down before the wall line, which is drawn over them.
		drawMapScene(Connection.sceneMap.getObjectC(plane, x, y), x, y);
		drawMapScene(Connection.sceneMap.getObjectD(plane, x, y), x, y);
		int uid = Connection.sceneMap.getObjectA(plane, x, y);
		int objectUid = Connection.sceneMap.getObjectC(plane, x, y);
		// A diagonal (type 9) stored as the tile's object is drawn as its wall when the tile has
		// none.
		if (uid == 0 && objectUid != 0 && (Connection.sceneMap.getObjectConfig(plane, x, y, objectUid) & 0x1f) == 9)
			uid = objectUid;
		if (uid == 0 || drawMapScene(uid, x, y))
			return;
		int config = Connection.sceneMap.getObjectConfig(plane, x, y, uid);
		int type = config & 0x1f;
		int rotation = config >> 6 & 3;
		int colour = ActionHandler.getCachedDefinition(uid >> 14 & 0x7fff, -123).actions != null ? colourB : colourA;
		int[] pixels = ClientGlobals.tileBuffer.pixels;
		// 24624 is 48 + 48 * 512: a 48-pixel margin, then 2048 (4 rows) per tile with y 103 on
		// top; tile (0, 103) starts at 24624.
		int offset = 24624 + 4 * x + 2048 * (103 - y);
		if (type == 0 || type == 2) {
			markEdge(pixels, offset, rotation, colour);
			if (type == 2)
				markEdge(pixels, offset, rotation + 1 & 3, colour);
		} else if (type == 3) {
			// Rotation 0 fills the top-left pixel, 1 the top-right, 2 the bottom-right, 3 the
			// bottom-left.
			int column = rotation == 1 || rotation == 2 ? 3 : 0;
			int row = rotation >= 2 ? 3 : 0;
			pixels[offset + column + row * 512] = colour;
		} else if (type == 9) {
			for (int step = 0; step < 4; step++) {
				// Even rotations run from bottom-left to top-right, odd ones from bottom-right to
				// top-left.
				int column = (rotation & 1) == 0 ? step : 3 - step;
				pixels[offset + column + (3 - step) * 512] = colour;
			}
		}
	}

	/**
	 * Draws the map scene of the loc uid (its definition's mapSceneId, opcode 68, an index into
	 * the map scene sprites) into the minimap image, centred on tile (x, y), index 0 transparent;
	 * false when there is no loc or it has no map scene.
	 */
	public static boolean drawMapScene(int uid, int x, int y) {
		if (uid == 0)
			return false;
		int scene = ActionHandler.getCachedDefinition(uid >> 14 & 0x7fff, -123).mapSceneId;
		if (scene == -1)
			return false;
		IndexedSprite sprite = IconSprites.mapSceneSprites[scene];
		int[] pixels = ClientGlobals.tileBuffer.pixels;
		// A sprite 10 wide gives (4 - 10) / 2 = -3, so it starts 3 pixels left of the cell.
		int left = 48 + 4 * x + (4 - sprite.fullWidth) / 2 + sprite.offsetX;
		int top = 48 + 4 * (103 - y) + (4 - sprite.fullHeight) / 2 + sprite.offsetY;
		for (int row = 0; row < sprite.height; row++) {
			for (int column = 0; column < sprite.width; column++) {
				int index = sprite.pixels[column + row * sprite.width] & 0xff;
				// Pixels outside the 512 by 512 image are skipped.
				if (index != 0 && left + column >= 0 && left + column < 512 && top + row >= 0 && top + row < 512)
					pixels[left + column + (top + row) * 512] = sprite.palette[index];
			}
		}
		return true;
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
