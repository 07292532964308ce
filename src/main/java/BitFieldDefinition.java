public class BitFieldDefinition {

	/**
	 * Reads one tile of a region's terrain file into the region arrays at tile (x, y) of level;
	 * a tile outside the 104 x 104 area is read and dropped. (baseX, baseY) is the world tile of
	 * the area's corner, for the generated height; rotation turns the overlay.
	 *
	 * A tile is records up to a 0 byte. 1: height (u8, 8 units each, above the level below);
	 * 2: overlay (u8 id + 1, then u8 shape << 2 | rotation); 3: flags (u8, TileMap.tileFlags);
	 * 4: underlay (u8 id + 1). Without a height, level 0 takes the generated terrain height and
	 * the levels above stand 240 over the one below.
	 */
	public static void loadTile(int level, int baseY, Buffer buffer, byte guard, int baseX, int rotation, int x, int y) {
		boolean inside = x >= 0 && x < 104 && y >= 0 && y < 104;
		boolean heightSet = false;
		while (true) {
			int opcode = buffer.readUByte((byte) -50);
			if (opcode == 0)
				break;
			if (opcode == 1) {
				int height = buffer.readUByte((byte) -50);
				if (inside) {
					heightSet = true;
					OverlayDefinition.heights[level][x][y] = (level == 0 ? 0 : OverlayDefinition.heights[level - 1][x][y]) - height * 8;
				}
			} else if (opcode == 2) {
				int overlay = buffer.readUByte((byte) -50);
				int shape = buffer.readUByte((byte) -50);
				if (inside) {
					OverlayData.overlayShapes[level][x][y] = (byte) overlay;
					ServerScript.tileShapes[level][x][y] = (byte) (shape >> 2);
					Clock.tileRotations[level][x][y] = (byte) (shape + rotation & 3);
				}
			} else if (opcode == 3) {
				int flags = buffer.readUByte((byte) -50);
				if (inside)
					TileMap.tileFlags[level][x][y] = (byte) flags;
			} else if (opcode == 4) {
				int underlay = buffer.readUByte((byte) -50);
				if (inside)
					ActorCache.overlayIds[level][x][y] = (byte) underlay;
			}
		}
		if (inside && !heightSet) {
			if (level == 0)
				OverlayDefinition.heights[0][x][y] = -Connection.interpolateNoise(-1, 8, baseX + x, baseY + y);
			else
				OverlayDefinition.heights[level][x][y] = OverlayDefinition.heights[level - 1][x][y] - 240;
		}
	}
}
