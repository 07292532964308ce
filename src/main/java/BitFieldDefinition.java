public class BitFieldDefinition {

	/**
	 * Reads one tile of a region's terrain file into the region arrays at tile (x, y) of level;
	 * a tile outside the 104 x 104 area is read and dropped. (baseX, baseY) is the world tile of
	 * the area's corner, for the generated height; rotation turns the overlay.
	 *
	 * A tile is records up to a 0 byte. 1: height (s16, as the height map holds it, upwards
	 * negative); 2: underlay (u8 id); 3: overlay (u8 id, u8 shape, u8 rotation); 4: flags (u8,
	 * TileMap.tileFlags). The region arrays hold the floor ids plus one, 0 for none. Without a
	 * height, level 0 takes the generated terrain height and the levels above stand 240 over the
	 * one below.
	 */
	public static void loadTile(int level, int baseY, Buffer buffer, byte guard, int baseX, int rotation, int x, int y) {
		// Records of a tile outside are still read, so the buffer ends at the next tile.
		boolean inside = x >= 0 && x < 104 && y >= 0 && y < 104;
		boolean heightSet = false;
		while (true) {
			int opcode = buffer.readUByte((byte) -50);
			if (opcode == 0)
				break;
			if (opcode == 1) {
				int height = buffer.readShort(-88);
				if (inside) {
					heightSet = true;
					OverlayDefinition.heights[level][x][y] = height;
				}
			} else if (opcode == 2) {
				int underlay = buffer.readUByte((byte) -50);
				if (inside)
					ActorCache.underlayIds[level][x][y] = (byte) (underlay + 1);
			} else if (opcode == 3) {
				int overlay = buffer.readUByte((byte) -50);
				int shape = buffer.readUByte((byte) -50);
				int turn = buffer.readUByte((byte) -50);
				if (inside) {
					OverlayData.overlayIds[level][x][y] = (byte) (overlay + 1);
					ServerScript.tileShapes[level][x][y] = (byte) shape;
					// + binds before &, so the sum wraps to 0..3; turn 3 with rotation 2 gives 1.
					Clock.tileRotations[level][x][y] = (byte) (turn + rotation & 3);
				}
			} else if (opcode == 4) {
				int flags = buffer.readUByte((byte) -50);
				if (inside)
					TileMap.tileFlags[level][x][y] = (byte) flags;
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
