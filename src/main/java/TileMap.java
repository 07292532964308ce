/**
 * Holds the tile settings and text statics; an instance is the chat text Huffman code built from
 * the data store's table of code lengths (one byte a character, 0 = no code).
 *
 * Codes are canonical: characters are taken by code length, then by value; each gets the next
 * code of its length. Bits are packed most significant bit first. The stand-in server must encode
 * the same way.
 */
public class TileMap {
	public static byte[][][] tileFlags;
	public static GameString defaultText;
	public static GameString okText;
	public static long selectedKey;
	public static long timeStamp;

	public int[] codes;
	public byte[] lengths;
	/** Decoding tree: entry 2n + bit is the child of node n; ~c (negative) is a leaf for c. */
	public int[] tree;

	public TileMap(byte[] codeLengths) {
		int count = codeLengths.length;
		lengths = codeLengths;
		codes = new int[count];
		tree = new int[2 * (count + 1)];
		int nodeCount = 1;
		int code = 0;
		int codeLength = 0;
		// Codes are built in an int, so lengths run 1 to 32; a character whose length is 0 or
		// outside that range gets no code and codes[c] stays 0.
		for (int length = 1; length <= 32; length++) {
			for (int c = 0; c < count; c++) {
				if (codeLengths[c] != length)
					continue;
				// Moving to a longer length appends zero bits to the next free code. Lengths a=1,
				// b=2, c=2 give a=0, b=10, c=11.
				code <<= length - codeLength;
				codeLength = length;
				codes[c] = code;
				int node = 0;
				// Walks from the most significant bit, the order compress writes and decompress
				// reads.
				for (int bit = length - 1; bit >= 0; bit--) {
					int slot = 2 * node + (code >>> bit & 1);
					if (bit == 0) {
						// ~c keeps every leaf negative, even c = 0 (~0 = -1), while 0 is left to
						// mean no child yet. The root is node 0 and is never a child, so 0 cannot
						// be confused with a link.
						tree[slot] = ~c;
					} else {
						if (tree[slot] == 0) {
							// A new node n uses slots 2n and 2n + 1, so both must fit before n is
							// handed out.
							if (2 * nodeCount + 1 >= tree.length) {
								int[] grown = new int[tree.length * 2];
								System.arraycopy(tree, 0, grown, 0, tree.length);
								tree = grown;
							}
							tree[slot] = nodeCount++;
						}
						node = tree[slot];
					}
				}
				// The next character of the same length takes the next code value.
				code++;
			}
		}
	}

	public static void clearStatics(int guard) {
		tileFlags = null;
		defaultText = null;
		okText = null;
	}

	/** Joins the parts into one string. */
	public static GameString concat(GameString[] parts, byte guard) {
		return ImageRenderer.concatBuffers(0, parts, -17838, parts.length);
	}

	/**
	 * The varbit definition id (file id of group 14 of the config archive), decoded once and then
	 * kept in LookupHolder.lookup. Its opcodes, until a 0: 1 u16 varp, u8 lowest bit, u8 highest
	 * bit.
	 */
	public static VarBitDefinition getVarBitDefinition(int guard, int id) {
		VarBitDefinition definition = (VarBitDefinition) LookupHolder.lookup.getEntry(false, id);
		if (definition != null)
			return definition;
		// A missing file still gets an empty definition, which is cached too, so the lookup is not
		// repeated.
		byte[] data = VarBitDefinition.archive.getFile(5, 14, id);
		definition = new VarBitDefinition();
		if (data != null) {
			Buffer buffer = new Buffer(data);
			for (int opcode = buffer.readUByte((byte) -50); opcode != 0; opcode = buffer.readUByte((byte) -50)) {
				if (opcode == 1) {
					definition.configId = buffer.readUnsignedShort(-4853);
					definition.lowBit = buffer.readUByte((byte) -50);
					definition.highBit = buffer.readUByte((byte) -50);
				}
			}
		}
		LookupHolder.lookup.putEntry(0, definition, id);
		return definition;
	}

	/**
	 * An item amount as a widget's text shows it: the plain number, or from ten million on the
	 * whole millions with LabelTable.millionSuffix.
	 */
	public static GameString formatAmount(int guard, int amount) {
		// Below ten million, negative amounts included, the number is shown in full. From there on
		// it is truncated to whole millions: 12,345,678 gives "12" and the suffix.
		if (amount < 10000000)
			return FormatUtil.fromInt(amount, 2218);
		return concat(new GameString[] { FormatUtil.fromInt(amount / 1000000, 2218), LabelTable.millionSuffix }, (byte) 0);
	}

	/**
	 * The tick of state 25. First the region files the region packet named are fetched from
	 * client.mapArchive: the terrain (FileStore.mapData, by MapIndex.mapIds) and the locs
	 * (TerrainData.landscapeData, by LandscapeData.landscapeIds); a file the store lacks (id -1)
	 * stays null and its area is left empty and blocked. Then the models of the locs are waited
	 * for. Meanwhile the loading box shows LoginState.loadingMode 1 with MapLoader.remaining files
	 * or 2 with SoundMixer.pendingCount models still missing. Then the scene is built, the area the
	 * player stands in is looked up (LoginCache.updateRegionFlag) and the game starts (state 30).
	 *
	 * The build: the old scene and collision are emptied and the region arrays made anew; all
	 * terrain is read before any loc is placed, since a loc reads the heights of the tiles east
	 * and north of it, which may lie in the next region, and the bridge flags; the locs are placed
	 * before the landscape is built, since they darken the tiles and mark the wall sides the
	 * floor's lighting and occluders read, and the bridges move them down with their tiles.
	 */
	public static void processLoading(int guard) {
		MapLoader.remaining = 0;
		for (int i = 0; i < FrameBuffer.regionIds.length; i++) {
			if (MapIndex.mapIds[i] != -1 && FileStore.mapData[i] == null) {
				FileStore.mapData[i] = client.mapArchive.getFile(5, MapIndex.mapIds[i]);
				if (FileStore.mapData[i] == null)
					MapLoader.remaining++;
			}
			if (LandscapeData.landscapeIds[i] != -1 && TerrainData.landscapeData[i] == null) {
				TerrainData.landscapeData[i] = client.mapArchive.getFile(5, LandscapeData.landscapeIds[i]);
				if (TerrainData.landscapeData[i] == null)
					MapLoader.remaining++;
			}
		}
		// Returns without building; the next tick tries the missing files again.
		if (MapLoader.remaining > 0) {
			LoginState.loadingMode = 1;
			return;
		}
		SoundMixer.pendingCount = 0;
		boolean ready = true;
		for (int i = 0; i < FrameBuffer.regionIds.length; i++) {
			if (TerrainData.landscapeData[i] != null) {
				// A chunk of a dynamic region may come from anywhere in its region, so every tile
				// of the region counts there.
				int x = RegionState.flagValue ? 10 : (FrameBuffer.regionIds[i] >> 8) * 64 - ModelBuilder.regionBaseX;
				int y = RegionState.flagValue ? 10 : (FrameBuffer.regionIds[i] & 0xff) * 64 - ChatRoom.regionBaseY;
				ready &= ClickTracker.loadRegionObjects(false, x, TerrainData.landscapeData[i], y);
			}
		}
		if (!ready) {
			LoginState.loadingMode = 2;
			return;
		}
		// The old scene and collision are emptied before any tile is loaded, so nothing of the
		// last area remains.
		Connection.sceneMap.reset();
		for (int plane = 0; plane < 4; plane++)
			PortSelector.tileInfos[plane].reset(16777215);
		LabelTable.allocateRegionArrays(false);
		TileMap.tileFlags = new byte[4][104][104];
		// One more per axis than the 104 x 104 tiles.
		ShadeBuffer.edgeFlags = new int[4][105][105];
		if (!RegionState.flagValue) {
			for (int i = 0; i < FrameBuffer.regionIds.length; i++) {
				if (FileStore.mapData[i] != null)
					RegionEntry.loadRegion(0, (FrameBuffer.regionIds[i] & 0xff) * 64 - ChatRoom.regionBaseY, PortSelector.tileInfos, ModelBuilder.regionBaseX,
							FileStore.mapData[i], (FrameBuffer.regionIds[i] >> 8) * 64 - ModelBuilder.regionBaseX, ChatRoom.regionBaseY);
			}
			for (int i = 0; i < FrameBuffer.regionIds.length; i++) {
				if (TerrainData.landscapeData[i] != null)
					client.loadLocPlacements(-1, (FrameBuffer.regionIds[i] >> 8) * 64 - ModelBuilder.regionBaseX, (FrameBuffer.regionIds[i] & 0xff) * 64 - ChatRoom.regionBaseY,
							Connection.sceneMap, PortSelector.tileInfos, TerrainData.landscapeData[i]);
			}
		} else {
			// All planes run pass 0 (terrain) before any runs pass 1 (locs), for the same reason
			// as the static case above.
			for (int pass = 0; pass < 2; pass++) {
				for (int plane = 0; plane < 4; plane++) {
					for (int chunkX = 0; chunkX < 13; chunkX++) {
						for (int chunkY = 0; chunkY < 13; chunkY++)
							loadChunk(pass, plane, chunkX, chunkY, RegionChunks.tileFlags[plane][chunkX][chunkY]);
					}
				}
			}
		}
		// Built only after every loc is placed.
		IntLookupTable.buildLandscape(PortSelector.tileInfos, Connection.sceneMap, 5100);
		LoginState.loadingMode = 0;
		LoginState.loadingTotal = 0;
		ModeSettings.loadingTotal = 0;
		LoginCache.updateRegionFlag((byte) -127);
		NodeTable.setGameState((byte) -127, 30);
	}

	/**
	 * One 8 x 8 chunk of a dynamic region (packet 227) at (chunkX, chunkY) of plane: pass 0 its
	 * terrain, pass 1 its locs. packed holds the source chunk: bits 1-2 its rotation, 3-13 its y,
	 * 14-23 its x, 24-25 its plane (in chunks); -1 means no chunk. A chunk whose terrain is
	 * missing takes the heights of its neighbours (client.resetRegionHeights).
	 */
	public static void loadChunk(int pass, int plane, int chunkX, int chunkY, int packed) {
		int region = -1;
		for (int i = 0; packed != -1 && i < FrameBuffer.regionIds.length; i++) {
			// The chunk's x (bits 14-23) and y (bits 3-13), divided by 8 chunks a region, give its
			// region id: chunk x 401 lies in region x 50. The last matching region wins.
			if (FrameBuffer.regionIds[i] == ((packed >> 14 & 0x3ff) / 8 << 8) + (packed >> 3 & 0x7ff) / 8)
				region = i;
		}
		int sourcePlane = packed >> 24 & 3;
		// & 7 keeps only the chunk's place inside its 8 x 8-chunk region.
		int sourceX = packed >> 14 & 7;
		int sourceY = packed >> 3 & 7;
		int rotation = packed >> 1 & 3;
		if (pass == 0) {
			if (region == -1 || FileStore.mapData[region] == null) {
				client.resetRegionHeights(chunkX * 8, chunkY * 8, -20, plane);
				return;
			}
			Buffer buffer = new Buffer(FileStore.mapData[region]);
			// The terrain file is read tile by tile in level, x, y order. Every tile must be
			// consumed so the buffer reaches the chosen chunk; the others are read with tile -1,
			// -1.
			for (int level = 0; level < 4; level++) {
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 64; y++) {
						if (level == sourcePlane && x >> 3 == sourceX && y >> 3 == sourceY) {
							// Turned in the chunk: x' is rotateCorner of (x, y), y' rotateCorner of (y, 7 - x).
							int tileX = chunkX * 8 + ActorCache.rotateCorner(11873, rotation, x & 7, y & 7);
							int tileY = chunkY * 8 + ActorCache.rotateCorner(11873, rotation, y & 7, 7 - (x & 7));
							BitFieldDefinition.loadTile(plane, ChatRoom.regionBaseY, buffer, (byte) 10, ModelBuilder.regionBaseX, rotation, tileX, tileY);
							// The border tiles 0 and 103 are excluded. -16777217 is ~(1 << 24), so
							// only bit 24 of the collision flags is cleared.
							if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103)
								PortSelector.tileInfos[plane].flags[tileX][tileY] = BitMath.and(PortSelector.tileInfos[plane].flags[tileX][tileY], -16777217);
						} else {
							BitFieldDefinition.loadTile(level, 0, buffer, (byte) 10, 0, 0, -1, -1);
						}
					}
				}
			}
		} else if (region != -1 && TerrainData.landscapeData[region] != null) {
			Buffer buffer = new Buffer(TerrainData.landscapeData[region]);
			// Ids are stored as increasing deltas; starting at -1 lets a first step of 1 mean id
			// 0.
			int locId = -1;
			for (int step = buffer.readSmart(false); step != 0; step = buffer.readSmart(false)) {
				locId += step;
				int position = 0;
				for (int delta = buffer.readSmart(false); delta != 0; delta = buffer.readSmart(false)) {
					// Positions are deltas stored plus one, packed as plane << 12 | x << 6 | y.
					// Plane 1, x 10, y 5 is 4096 + 640 + 5 = 4741.
					position += delta - 1;
					// Bits 2 and up of info are the loc's type and bits 0-1 its orientation. The
					// chunk's rotation is added to the orientation modulo 4 at the placeLoc call.
					int info = buffer.readUByte((byte) -50);
					int x = position >> 6 & 0x3f;
					int y = position & 0x3f;
					if (position >> 12 != sourcePlane || x >> 3 != sourceX || y >> 3 != sourceY)
						continue;
					LocDefinition definition = ActionHandler.getCachedDefinition(locId, -125);
					// An odd orientation turns the footprint, so its width and length swap.
					int sizeX = (info & 1) == 0 ? definition.size : definition.sizeY;
					int sizeY = (info & 1) == 0 ? definition.sizeY : definition.size;
					// The south-west tile of the turned footprint.
					int tileX = chunkX * 8 + ActorCache.rotateCorner(11873, rotation, x & 7, y & 7) - (rotation == 1 ? sizeY - 1 : rotation == 2 ? sizeX - 1 : 0);
					int tileY = chunkY * 8 + ActorCache.rotateCorner(11873, rotation, y & 7, 7 - (x & 7)) - (rotation == 2 ? sizeY - 1 : rotation == 3 ? sizeX - 1 : 0);
					if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
						int level = plane;
						// A tile marked with bit 2 on plane 1 puts the loc's collision one level
						// lower; from plane 0 that gives -1 and no collision map.
						if ((TileMap.tileFlags[1][tileX][tileY] & 2) == 2)
							level--;
						LocPlacer.placeLoc(tileY, info >> 2, tileX, info + rotation & 3, 125, plane, level >= 0 ? PortSelector.tileInfos[level] : null,
								Connection.sceneMap, locId);
					}
				}
			}
		}
	}

	/**
	 * Encodes text[start..start+count) into out from outOffset; returns the number of bytes
	 * written.
	 */
	public int compress(int start, int guard, byte[] text, int count, int outOffset, byte[] out) {
		int bitPosition = 0;
		// A character with no code writes no bits.
		for (int index = start; index < start + count; index++) {
			int c = text[index] & 0xff;
			int code = codes[c];
			for (int bit = lengths[c] - 1; bit >= 0; bit--) {
				int target = outOffset + (bitPosition >> 3);
				// Each byte is zeroed when its first bit is written, so out need not be cleared
				// beforehand.
				if ((bitPosition & 7) == 0)
					out[target] = 0;
				if ((code >>> bit & 1) != 0)
					out[target] |= (byte) (0x80 >>> (bitPosition & 7));
				bitPosition++;
			}
		}
		// Rounds up to whole bytes: 13 bits take 2 bytes.
		return (bitPosition + 7) >> 3;
	}

	/**
	 * Decodes count characters from in[inOffset..] into out from outOffset; returns the number of
	 * bytes read.
	 */
	public int decompress(int count, byte guard, byte[] out, int inOffset, byte[] in, int outOffset) {
		// Returns before any byte of in is read.
		if (count == 0)
			return 0;
		int position = inOffset;
		int node = 0;
		int done = 0;
		while (true) {
			// The byte is sign-extended, but >> bit & 1 for bits 7..0 only reads the low eight
			// bits.
			int value = in[position++];
			for (int bit = 7; bit >= 0; bit--) {
				int child = tree[2 * node + (value >> bit & 1)];
				if (child < 0) {
					out[outOffset++] = (byte) ~child;
					// Stops at the count-th character, so the last byte's trailing pad bits are
					// never read. That byte is counted in the returned length.
					if (++done >= count)
						return position - inOffset;
					node = 0;
				} else {
					node = child;
				}
			}
		}
	}
}
