public class ArchiveCleaner {
	/**
	 * 200 slots, one for each friends-list row 1 to 200.
	 */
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

	/**
	 * Ticks since the last mouse event, counting this tick: DrawQueue's handlers set
	 * ImageFactory.mouseIdleTicks to 0, and the idle logout sets it back to 4000 once packet 47 is out.
	 */
	public static int getMouseIdleTime(int guard) {
		// Post-increment: the first call after a mouse event returns 0.
		return ImageFactory.mouseIdleTicks++;
	}

	/**
	 * The ground height at fine position (x, y) of plane, 128 units to a tile, blended between
	 * the heights of the tile's four corners. A tile of plane 1 flagged 2 is a bridge: whoever
	 * stands there is on the ground of the plane above. Outside the scene the height is 0.
	 */
	public static int getTileHeight(int guard, int y, int plane, int x) {
		int tileX = x >> 7;
		int tileY = y >> 7;
		if (tileX < 0 || tileY < 0 || tileX > 103 || tileY > 103)
			return 0;
		// Only plane 1's flags are checked, whatever plane is asked. Plane 3 never moves up.
		if (plane < 3 && (TileMap.tileFlags[1][tileX][tileY] & 2) == 2)
			plane++;
		int fineX = x & 0x7f;
		int fineY = y & 0x7f;
		int[][] heights = OverlayDefinition.heights[plane];
		// Linear blend per axis. For example, corners 0 and 128 at fineX 32 give (0 * 96 + 128 *
		// 32) >> 7 = 32.
		int south = heights[tileX][tileY] * (128 - fineX) + heights[tileX + 1][tileY] * fineX >> 7;
		int north = heights[tileX][tileY + 1] * (128 - fineX) + heights[tileX + 1][tileY + 1] * fineX >> 7;
		return south * (128 - fineY) + north * fineY >> 7;
	}

	/**
	 * Removes a friend by name: the right-click menu's option 3 and the name box's value 2. The
	 * entry leaves the four friend lists, the later entries move up one, the friends tab is
	 * redrawn and opcode 211 tells the server: the name as a long. A name not on the list does
	 * nothing.
	 */
	public static void removeFriend(int guard, long name) {
		for (int index = 0; index < FileRequest.friendCount; index++) {
			// Only the first entry with this name is removed.
			if (friendHashes[index] == name) {
				// The count drops first, so the shift stops one short. The old last slot keeps its
				// values but lies past the count.
				FileRequest.friendCount--;
				for (int shift = index; shift < FileRequest.friendCount; shift++) {
					friendHashes[shift] = friendHashes[shift + 1];
					ServerConnection.friendNames[shift] = ServerConnection.friendNames[shift + 1];
					ModelBuilder.friendWorlds[shift] = ModelBuilder.friendWorlds[shift + 1];
					FrameTimer.friendRanks[shift] = FrameTimer.friendRanks[shift + 1];
				}
				LoginCache.tabDirty = true;
				Network.outBuffer.writeOpcode((byte) -14, 211);
				Network.outBuffer.writeLong(name, (byte) -43);
				return;
			}
		}
	}

	/**
	 * The creature definition id (file id of group 9 of the config archive), decoded once and
	 * then kept in MenuData.cache. Animation ids of 65535 are none (-1).
	 * <p>
	 * Its opcodes, until a 0: 1 u8 size in tiles; 2 u16 stand animation; 3 u16 walk animation; 4
	 * u16 turn-around, turn-right and turn-left animations; 5 u16 the two turn-on-the-spot
	 * animations; 6 u16 turn speed (angle units a cycle, 2048 to a circle); 7 u16 head icon; 8
	 * not on the minimap; 9 not active; 10 u16 varbit, u16 varp, u8 count, count u16 transforms;
	 * 11 u8 count, count u16 models joined into the creature's model (Npc.getModel); 12 string
	 * name; 30 to 34 string menu option 0 to 4 (the hidden text for none); 60 u8 count, count
	 * u16 models joined into the creature's head (a dialogue's, widget model type 2).
	 */
	public static NpcDefinition getNpcDefinition(int guard, int id) {
		// A cached definition is returned with no file read.
		NpcDefinition definition = (NpcDefinition) MenuData.cache.getEntry(false, id);
		if (definition != null)
			return definition;
		byte[] data = ChatLog.store.getFile(5, 9, id);
		definition = new NpcDefinition();
		definition.id = id;
		// Defaults cover opcodes that are absent, and a missing file.
		definition.size = 1;
		definition.standAnimation = -1;
		definition.walkAnimation = -1;
		definition.turnAroundAnimation = -1;
		definition.turnRightAnimation = -1;
		definition.turnLeftAnimation = -1;
		definition.turnRightOnSpotAnimation = -1;
		definition.turnLeftOnSpotAnimation = -1;
		definition.turnSpeed = 32;
		definition.headIcon = -1;
		definition.minimapVisible = true;
		definition.active = true;
		definition.varbitId = -1;
		definition.varpId = -1;
		definition.actions = new GameString[5];
		if (data != null) {
			Buffer buffer = new Buffer(data);
			for (int opcode = buffer.readUByte((byte) -50); opcode != 0; opcode = buffer.readUByte((byte) -50)) {
				if (opcode == 1)
					definition.size = buffer.readUByte((byte) -50);
				else if (opcode == 2)
					definition.standAnimation = readId(buffer);
				else if (opcode == 3)
					definition.walkAnimation = readId(buffer);
				else if (opcode == 4) {
					definition.turnAroundAnimation = readId(buffer);
					definition.turnRightAnimation = readId(buffer);
					definition.turnLeftAnimation = readId(buffer);
				} else if (opcode == 5) {
					definition.turnRightOnSpotAnimation = readId(buffer);
					definition.turnLeftOnSpotAnimation = readId(buffer);
				} else if (opcode == 6)
					definition.turnSpeed = buffer.readUnsignedShort(-4853);
				else if (opcode == 7)
					definition.headIcon = readId(buffer);
				else if (opcode == 8)
					definition.minimapVisible = false;
				else if (opcode == 9)
					definition.active = false;
				else if (opcode == 10) {
					definition.varbitId = readId(buffer);
					definition.varpId = readId(buffer);
					// A u8 count, so at most 255 transforms.
					definition.transformIds = new int[buffer.readUByte((byte) -50)];
					for (int index = 0; index < definition.transformIds.length; index++)
						definition.transformIds[index] = readId(buffer);
				} else if (opcode == 11)
					definition.modelIds = readModelIds(buffer);
				else if (opcode == 12)
					definition.name = buffer.readString(-128);
				else if (opcode >= 30 && opcode < 35) {
					definition.actions[opcode - 30] = buffer.readString(-128);
					// An option equal to the hidden text counts as no option.
					if (definition.actions[opcode - 30].matches(ActionHandler.hiddenText, (byte) 82))
						definition.actions[opcode - 30] = null;
				} else if (opcode == 60)
					definition.headModelIds = readModelIds(buffer);
			}
		}
		// Cached even when the file was missing, so a later call gets the defaults without asking
		// again.
		MenuData.cache.putEntry(0, definition, id);
		return definition;
	}

	/** A u8 count and that many u16 model ids. */
	public static int[] readModelIds(Buffer buffer) {
		int[] ids = new int[buffer.readUByte((byte) -50)];
		for (int index = 0; index < ids.length; index++)
			ids[index] = buffer.readUnsignedShort(-4853);
		return ids;
	}

	/** A u16 id, where 65535 stands for none (-1). */
	public static int readId(Buffer buffer) {
		int id = buffer.readUnsignedShort(-4853);
		// So 65535 can never come back as an id.
		return id == 65535 ? -1 : id;
	}
}
