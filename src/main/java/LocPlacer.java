public class LocPlacer {
	public static int plugFlag;

	public static void clearStatics(int guard) {
	}

	/**
	 * Adds one loc of a region's loc file to the scene and its collision to tileInfo (null under
	 * a bridge on plane 0: no collision). The loc stands at tile (x, y) of plane. Besides what
	 * ItemCache.addLocation does for a loc placed in game, the map load leaves out in low detail
	 * the ground decorations ClickTracker.loadRegionObjects does not wait for, darkens the tiles
	 * under an object that casts a shadow (MusicPlayer.tileShadows), marks the sides of a solid wall
	 * for the occluders (ShadeBuffer.edgeFlags, all levels, as the floors' 2340) and starts the
	 * loc's ambient sound.
	 */
	public static void placeLoc(int y, int type, int x, int rotation, int guard, int plane, TileInfo tileInfo, Layer layer, int locId) {
		LocDefinition definition = ActionHandler.getCachedDefinition(locId, -125);
		// Dropped only when nothing can interact with, block or be obstructed by it; clipType 1
		// decorations stay.
		if (type == 22 && DetailSettings.lowDetail && definition.interactType == 0 && definition.clipType != 1 && !definition.obstructs)
			return;
		// Corner heights: hB (x, y), hA (x + 1, y), hD (x + 1, y + 1), hC (x, y + 1).
		int hA = OverlayDefinition.heights[plane][x + 1][y];
		int hB = OverlayDefinition.heights[plane][x][y];
		int hC = OverlayDefinition.heights[plane][x][y + 1];
		int hD = OverlayDefinition.heights[plane][x + 1][y + 1];
		// Corners 100, 104, 108 and 111 sum to 423 and give 105.
		int height = hA + hB + hC + hD >> 2;
		// x in bits 0-6, y in bits 7-13, locId from bit 14, bit 30 set; readers take locId back
		// with >> 14 & 0x7fff, so it must stay below 32768.
		int uid = x + (y << 7) + (locId << 14) + 1073741824;
		// Subtracting Integer.MIN_VALUE wraps round to setting bit 31, so a loc without
		// interaction gets a negative uid.
		if (definition.interactType == 0)
			uid -= -2147483648;
		// Type 10 at rotation 3 gives 202; drawMinimapLocs reads the type with & 0x1f and the
		// rotation with >> 6 & 3.
		int info = type + (rotation << 6);
		if (definition.boundingSize == 1)
			info += 256;
		if (definition.hasSounds((byte) 71))
			MembersFlag.addSpawnEntity(plane, true, rotation, y, x, definition);
		if (type == 22) {
			layer.addGroundDecoration(plane, x, y, height, piece(definition, locId, 22, rotation, hB, hA, hD, hC), uid, info);
			if (definition.clipType == 1 && tileInfo != null)
				tileInfo.addBlockedTile(120, x, y);
		} else if (type == 10 || type == 11) {
			Renderable piece = piece(definition, locId, 10, rotation, hB, hA, hD, hC);
			if (piece != null) {
				int sizeX = definition.size;
				int sizeY = definition.sizeY;
				// A 2 by 3 loc at rotation 1 or 3 covers 3 by 2 tiles.
				if (rotation == 1 || rotation == 3) {
					sizeX = definition.sizeY;
					sizeY = definition.size;
				}
				layer.addObject(plane, x, y, height, sizeX, sizeY, piece, type == 11 ? 256 : 0, uid, info);
				if (definition.castShadow) {
					for (int tx = x; tx < x + sizeX && tx < 105; tx++) {
						for (int ty = y; ty < y + sizeY && ty < 105; ty++)
							MusicPlayer.tileShadows[plane][tx][ty] = 50;
					}
				}
			}
			if (definition.clipType != 0 && tileInfo != null)
				tileInfo.setFloorRect(-28, definition.blocksProjectiles, y, definition.size, x, definition.sizeY, rotation);
		} else if (type >= 12 || type == 9) {
			layer.addObject(plane, x, y, height, 1, 1, piece(definition, locId, type, rotation, hB, hA, hD, hC), 0, uid, info);
			if (definition.clipType != 0 && tileInfo != null)
				tileInfo.setFloorRect(-79, definition.blocksProjectiles, y, definition.size, x, definition.sizeY, rotation);
		} else if (type <= 3) {
			int next = rotation + 1 & 3;
			if (type == 2) {
				layer.addWall(plane, x, y, height, piece(definition, locId, 2, 4 + rotation, hB, hA, hD, hC),
						piece(definition, locId, 2, next, hB, hA, hD, hC), ChatRoom.rotationFlags[rotation], ChatRoom.rotationFlags[next], uid, info);
			} else {
				layer.addWall(plane, x, y, height, piece(definition, locId, type, rotation, hB, hA, hD, hC), null,
						type == 0 ? ChatRoom.rotationFlags[rotation] : WallTables.diagonalFlags[rotation], 0, uid, info);
			}
			// Diagonal type 1 and type 3 mark no occluder side.
			if (definition.solid && type != 1 && type != 3) {
				markSide(plane, x, y, rotation);
				if (type == 2)
					markSide(plane, x, y, next);
			}
			if (definition.clipType != 0 && tileInfo != null)
				tileInfo.addWallFlagsDirected(y, x, (byte) -98, type, definition.blocksProjectiles, rotation);
		} else {
			// Wall decorations: the model is built at rotation 0, so with needsWarp the corner
			// heights turn instead.
			if (definition.needsWarp) {
				// Each turn makes the new hA the old hB, hB the old hC, hC the old hD and hD the
				// old hA.
				for (int turn = 0; turn < rotation; turn++) {
					int swap = hC;
					hC = hD;
					hD = hA;
					hA = hB;
					hB = swap;
				}
			}
			Renderable piece = piece(definition, locId, 4, 0, hB, hA, hD, hC);
			if (type == 4) {
				layer.addWallDecoration(plane, x, y, height, piece, ChatRoom.rotationFlags[rotation], rotation * 512, 0, 0, uid, info);
			} else if (type == 5) {
				int offset = 16;
				int wall = layer.getObjectA(plane, x, y);
				// Keeps the wall uid's locId bits, dropping the tile bits and bits 30-31.
				if (wall != 0)
					offset = ActionHandler.getCachedDefinition(wall >> 14 & 0x7fff, -126).decorationOffset;
				layer.addWallDecoration(plane, x, y, height, piece, ChatRoom.rotationFlags[rotation], rotation * 512,
						offset * SceneManager.directionDeltas[rotation], offset * AnimatedObject.directionOffsets[rotation], uid, info);
			} else {
				// Types 6, 7 and 8 pass 256, 512 and 768, with rotation where the other types pass
				// the angle.
				layer.addWallDecoration(plane, x, y, height, piece, (type - 5) * 256, rotation, 0, 0, uid, info);
			}
		}
	}

	/** The loc's piece: animated when its definition has an animation or variants, else its model. */
	public static Renderable piece(LocDefinition definition, int locId, int type, int rotation, int hB, int hA, int hD, int hC) {
		if (definition.animationId != -1 || definition.childIds != null)
			return new AnimatedObject(locId, type, rotation, hB, hA, hD, hC, definition.animationId, true, null);
		return definition.getModel(hC, type, hB, rotation, hA, -125, hD);
	}

	/** Marks the side rotation (0 west, 1 north, 2 east, 3 south) of tile (x, y) for the wall occluders. */
	public static void markSide(int plane, int x, int y, int rotation) {
		// East and north sides go on the neighbouring tile's flags; 585 serves west and east, 1170
		// north and south.
		if (rotation == 0)
			ShadeBuffer.edgeFlags[plane][x][y] |= 585;
		else if (rotation == 1)
			ShadeBuffer.edgeFlags[plane][x][y + 1] |= 1170;
		else if (rotation == 2)
			ShadeBuffer.edgeFlags[plane][x + 1][y] |= 585;
		else
			ShadeBuffer.edgeFlags[plane][x][y] |= 1170;
	}
}
