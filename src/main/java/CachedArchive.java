/*
 * A cached archive whose index and groups are served from local sources and re-requested over the
 * network when a copy is missing or fails its checks, together with static client helpers. Archive
 * loading runs in order: requestRefresh records the expected index CRC and version and asks
 * requestSource or the network for the index. onFileReceived or appendChecksum verifies and
 * applies it, then refreshCompletion reads every non-empty group from cacheSource. Group replies
 * set readyFlags, which requestFile, getFileProgress and getCompletionPercent consult. The static
 * methods cache scene models, parse region packets, queue player moves, reset widget animations
 * and paint the loading screen.
 */
import java.awt.Graphics;

public class CachedArchive extends Archive {

	/**
	 * Nulls all nine static labels; shakeAlias and shakeAlias2 point at the same object as
	 * shakeLabel, so all three references are dropped here.
	 */
	public static void clearStaticLabels(int i) {
		if (i != -977580216) {
			clearStaticLabels(-73);
		}
		slBackLabel = null;
		shakeAlias = null;
		messageLabel = null;
		newAccountLabel = null;
		crownTag = null;
		acceptTradeLabel = null;
		shakeLabel = null;
		waveLabel = null;
		shakeAlias2 = null;
	}
	/**
	 * Identifies this archive to ArchiveRegistry and to index requests, and is the group id when
	 * requesting single files.
	 */
	public int fileId;
	/**
	 * Once set, getStatus reports 100 and any further index data throws; refreshCompletion sets it
	 * when there is no cacheSource or no non-empty group to read.
	 */
	public volatile boolean failed;
	public int expectedCrc;
	public int expectedVersion;
	/**
	 * One flag per group, true only after the cacheSource copy passed its CRC and version check or
	 * was written by appendChecksum; null until refreshCompletion runs.
	 */
	public volatile boolean[] readyFlags;
	/**
	 * Highest group index read from cacheSource in refreshCompletion, or -1; its non-request reply
	 * sets failed.
	 */
	public int pendingIndex;
	public SoundMixer requestSource;
	public SoundMixer cacheSource;
	public static GameString shakeLabel;
	public static GameString waveLabel;
	public static GameString shakeAlias;
	public static GameString shakeAlias2;
	public static GameString messageLabel;
	public static GameString slBackLabel;
	public static GameString newAccountLabel;
	public static GameString crownTag;
	public static GameString acceptTradeLabel;

	static {
		acceptTradeLabel = ActionHandler.createEncodedText("Handel akzeptieren", -125);
		crownTag = ActionHandler.createEncodedText("@cr1@", -78);
		shakeLabel = ActionHandler.createEncodedText("shake:", -79);
		waveLabel = ActionHandler.createEncodedText("welle:", -94);
		messageLabel = ActionHandler.createEncodedText("-5berpr-Ufen Sie Ihr Mitteilungsfach)3", -82);
		// The two aliases share shakeLabel's object rather than holding separate text.
		shakeAlias = shakeLabel;
		slBackLabel = ActionHandler.createEncodedText("sl_back", -82);
		newAccountLabel = ActionHandler.createEncodedText("Um ein neues Spielkonto zu erstellen)1 m-Ussen Sie", -99);
		shakeAlias2 = shakeLabel;
	}

	/**
	 * Entry counters: methods such as loadModelFromCache, getStatus and drawLoadingScreen
	 * increment their counter on every call, and requestRefresh only when it issues a request.
	 */
	public static int cacheCalls = 0;

	public static int updateCalls = 0;

	public static int refreshCalls = 0;

	public static int requestCalls = 0;

	public static int setModeCalls = 0;

	public static int receiveCalls = 0;

	public static int processCalls = 0;

	public static int appendCalls = 0;

	public static int failCalls = 0;

	public static int initCalls = 0;

	public static int progressCalls = 0;

	public static int percentCalls = 0;

	public static int colourCalls = 0;

	public static int drawCalls = 0;

	public static int resetCalls = 0;

	public static int statusCalls = 0;

	/**
	 * When false, a cache reply for a group that failed its checks and was not an explicit request
	 * is dropped rather than re-queued; getFileProgress(false, ...) turns it on.
	 */
	public boolean keepRetrying = false;

	public static SceneManager loadModelFromCache(byte flag, int fileKey) {
		cacheCalls++;
		// A hit returns the cached model without touching the archive.
		SceneManager model = (SceneManager) IntegerNode.loginCache.getEntry(false, fileKey);
		if (model != null) {
			return model;
		}
		byte[] data = NodeCache.archive.getFile(5, 16, fileKey);
		if (flag != 47) {
			loadModelFromCache((byte) -3, 19);
		}
		SceneManager newModel = new SceneManager();
		// A missing file still yields an empty SceneManager, which is cached so later calls with
		// the same key skip the archive read.
		if (data != null) {
			newModel.readOpcodes(false, new Buffer(data));
		}
		IntegerNode.loginCache.putEntry(0, newModel, fileKey);
		return newModel;
	}

	public CachedArchive(SoundMixer cacheSource, SoundMixer requestSource, int fileId, boolean primary, boolean secondary, boolean keepRetrying) {
		super(primary, secondary);
		failed = false;
		pendingIndex = -1;
		try {
			this.requestSource = requestSource;
			this.cacheSource = cacheSource;
			this.fileId = fileId;
			this.keepRetrying = keepRetrying;
			// Registration happens after every field is set, so the registry never sees a
			// half-built archive.
			ArchiveRegistry.register(this.fileId, this, (byte) -8);
		} catch (RuntimeException runtimeexception) {
			// Rethrows with the call's arguments, showing non-null references only as "{...}".
			throw GameString.wrapException(runtimeexception, (new StringBuilder()).append("mf.<init>(").append(cacheSource != null ? "{...}" : "null").append(',').append(requestSource != null ? "{...}" : "null").append(',').append(fileId).append(',').append(primary).append(',').append(secondary).append(',').append(keepRetrying).append(')').toString());
		}
	}

	@Override
	public void markFailed(int index, int check) {
		// Only a check value other than 743 closes the index stage; the failure is reported either
		// way.
		if (check != 743) {
			failed = true;
		}
		failCalls++;
		RequestMonitor.reportFailure(index, fileId, -1446144656);
	}

	public void requestRefresh(int expectedCrc, int check, int expectedVersion) {
		// The version is stored on every call, but the CRC and the request only when check is
		// below -40.
		this.expectedVersion = expectedVersion;
		if (check < -40) {
			this.expectedCrc = expectedCrc;
			if (requestSource != null) {
				Clock.loadCachedBytes(requestSource, fileId, (byte) 96, this);
			} else {
				BitmapPool.queueFileRequest(fileId, this, (byte) 2, 255, true, (byte) 0, this.expectedCrc);
			}
			refreshCalls++;
		}
	}

	@Override
	public void requestFile(byte tag, int index) {
		requestCalls++;
		// A group is read from cacheSource only when its local copy was verified; otherwise it is
		// queued with its expected CRC from crcs.
		if (cacheSource != null && readyFlags != null && readyFlags[index]) {
			Clock.loadCachedBytes(cacheSource, index, (byte) -88, this);
		} else {
			BitmapPool.queueFileRequest(index, this, (byte) 2, fileId, true, (byte) 2, crcs[index]);
		}
		int i = -50 / ((55 - tag) / 56);
	}

	public static int modeFlag = 0;

	// Reads the region keys and map file ids from the inbound packet; the second branch
	// handles layouts sent as a 4 x 13 x 13 grid of chunks.
	public static void requestLoadRegionData(boolean flagValue, int check) {
		setModeCalls++;
		RegionState.flagValue = flagValue;
		if (check != -2) {
			modeFlag = -102;
		}
		if (!RegionState.flagValue) {
			int x0 = GameString.inBuffer.readUShortAdd(false);
			int y0 = GameString.inBuffer.readUShortAdd(false);
			// Each region carries four 4-byte key ints, so 16 bytes each; the five trailing bytes
			// (two shorts and a byte) are lost to the division, e.g. 69 remaining bytes give 4
			// regions.
			int regionCount = (-GameString.inBuffer.position + ClientState.packetSize) / 16;
			MapRegions.regionData = new int[regionCount][4];
			for (int region = 0; ~region > ~regionCount; region++) {
				for (int keyPart = 0; keyPart < 4; keyPart++) {
					MapRegions.regionData[region][keyPart] = GameString.inBuffer.readIntLE(255);
				}
			}
			int x1 = GameString.inBuffer.readUShortAdd(false);
			int y1 = GameString.inBuffer.readUShortAdd(false);
			int special = 0;
			// With ~a == -b meaning a == b - 1, this flags y0/8 of 48 or 49 with x1/8 of 48, and
			// the next test y0/8 of 48 with x1/8 of 148.
			if ((~(y0 / 8) == -49 || ~(y0 / 8) == -50) && ~(x1 / 8) == -49) {
				special = 1;
			}
			if (~(y0 / 8) == -49 && ~(x1 / 8) == -149) {
				special = 1;
			}
			int planeValue = GameString.inBuffer.readUByteSub(1630016912);
			LandscapeData.landscapeIds = new int[regionCount];
			TerrainData.landscapeData = new byte[regionCount][];
			FrameBuffer.regionIds = new int[regionCount];
			MapIndex.mapIds = new int[regionCount];
			FileStore.mapData = new byte[regionCount][];
			int fileIndex = 0;
			// Covers every 8-unit block from six below to six above the centre, e.g. y0 = 3200
			// gives tileX 399 and 400.
			for (int tileX = (y0 - 6) / 8; tileX <= (6 + y0) / 8; tileX++) {
				for (int tileY = (-6 + x1) / 8; ~tileY >= ~((6 + x1) / 8); tileY++) {
					// The shift count uses only its low five bits, 8 here, so the key is tileX *
					// 256 + tileY.
					int regionKey = (tileX << -231950008) + tileY;
					// In flagged cases, blocks with tileY of 49, 149 or 147, tileX of 50, or tileX
					// 49 with tileY 47 are left out, so fileIndex can end below regionCount.
					if (special == 0 || ~tileY != -50 && ~tileY != -150 && ~tileY != -148 && ~tileX != -51 && (~tileX != -50 || tileY != 47)) {
						FrameBuffer.regionIds[fileIndex] = regionKey;
						// Map and landscape file ids are looked up by names built from a prefix
						// label, tileX, TileCache.emptyLabel and tileY.
						MapIndex.mapIds[fileIndex] = client.mapArchive.lookupFileId(TileMap.concat(new GameString[] { SceneManager.shortNotice, FormatUtil.fromInt(tileX, ServerLink.xorValues(check, -2220)), TileCache.emptyLabel, FormatUtil.fromInt(tileY, 2218) }, (byte) -51), (byte) 78);
						LandscapeData.landscapeIds[fileIndex] = client.mapArchive.lookupFileId(TileMap.concat(new GameString[] { ModelBuilder.lLabel, FormatUtil.fromInt(tileX, ServerLink.xorValues(check, -2220)), TileCache.emptyLabel, FormatUtil.fromInt(tileY, 2218) }, (byte) -92), (byte) 75);
						fileIndex++;
					}
				}
			}
			MillisTimer.shiftScene(planeValue, y0, 103, x1, y1, x0);
		} else {
			GameString.inBuffer.beginBitAccess((byte) -102);
			// Reads 4 x 13 x 13 one-bit flags; a set flag is followed by a 26-bit packed value, an
			// unset one stores -1.
			for (int plane = 0; plane < 4; plane++) {
				for (int chunkX = 0; chunkX < 13; chunkX++) {
					for (int chunkY = 0; ~chunkY > -14; chunkY++) {
						if (GameString.inBuffer.readBits(1, (byte) 127) != 1) {
							RegionChunks.tileFlags[plane][chunkX][chunkY] = -1;
						} else {
							RegionChunks.tileFlags[plane][chunkX][chunkY] = GameString.inBuffer.readBits(26, (byte) 108);
						}
					}
				}
			}
			GameString.inBuffer.finishBitAccess((byte) 111);
			// Nine trailing bytes (a byte and four shorts) follow the keys and are dropped by the
			// division by 16.
			int regionCount = (-GameString.inBuffer.position + ClientState.packetSize) / 16;
			MapRegions.regionData = new int[regionCount][4];
			for (int region = 0; ~regionCount < ~region; region++) {
				for (int keyPart = 0; ~keyPart > -5; keyPart++) {
					MapRegions.regionData[region][keyPart] = GameString.inBuffer.readIntMiddle(12);
				}
			}
			int plane = GameString.inBuffer.readUByteAdd((byte) 123);
			int endX = GameString.inBuffer.readUShortAdd(false);
			int endY = GameString.inBuffer.readUShortLE(check - 126);
			int baseX = GameString.inBuffer.readUnsignedShort(-4853);
			int baseY = GameString.inBuffer.readUnsignedShort(-4853);
			FileStore.mapData = new byte[regionCount][];
			FrameBuffer.regionIds = new int[regionCount];
			TerrainData.landscapeData = new byte[regionCount][];
			LandscapeData.landscapeIds = new int[regionCount];
			MapIndex.mapIds = new int[regionCount];
			int fileIndex = 0;
			for (int level = 0; level < 4; level++) {
				for (int chunkX = 0; chunkX < 13; chunkX++) {
					for (int chunkY = 0; ~chunkY > -14; chunkY++) {
						int packed = RegionChunks.tileFlags[level][chunkX][chunkY];
						if (~packed != 0) {
							// Shift counts reduce to 3 and 14 and the final one to 8: packed bits
							// 3..13 divided by 8 form the low byte and bits 14..23 divided by 8
							// the high byte, e.g. 400 and 400 give 50 * 256 + 50 = 12850.
							int regionKey = (0x7ff & packed >> -1893758653) / 8 + ((0x3ff & packed >> 1469326382) / 8 << -977580216);
							// Skip regions that are already listed
							for (int k = 0; fileIndex > k; k++) {
								if (~regionKey == ~FrameBuffer.regionIds[k]) {
									regionKey = -1;
									break;
								}
							}
							if (~regionKey != 0) {
								FrameBuffer.regionIds[fileIndex] = regionKey;
								// The key is split back into its high byte (regionX) and low byte
								// (regionY).
								int regionX = (0xfff5 & regionKey) >> 1206054120;
								int regionY = regionKey & 0xff;
								MapIndex.mapIds[fileIndex] = client.mapArchive.lookupFileId(TileMap.concat(new GameString[] { SceneManager.shortNotice, FormatUtil.fromInt(regionX, 2218), TileCache.emptyLabel, FormatUtil.fromInt(regionY, check + 2220) }, (byte) 102), (byte) 120);
								LandscapeData.landscapeIds[fileIndex] = client.mapArchive.lookupFileId(TileMap.concat(new GameString[] { ModelBuilder.lLabel, FormatUtil.fromInt(regionX, 2218), TileCache.emptyLabel, FormatUtil.fromInt(regionY, 2218) }, (byte) 113), (byte) 107);
								fileIndex++;
							}
						}
					}
				}
			}
			MillisTimer.shiftScene(plane, baseX, -65, baseY, endX, endY);
		}
	}

	public void refreshCompletion(byte tag) {
		if (tag != -33) {
			// updateEntities acts only on mode 33538048, so this call just bumps its counter.
			updateEntities(false, -16);
		}
		// Sized to the decoded index, one flag per group, before any group read can land.
		readyFlags = new boolean[entries.length];
		initCalls++;
		for (int i = 0; ~i > ~readyFlags.length; i++) {
			readyFlags[i] = false;
		}
		if (cacheSource == null) {
			failed = true;
		} else {
			pendingIndex = -1;
			for (int i = 0; readyFlags.length > i; i++) {
				// ~groupFileCounts[i] < -1 means groupFileCounts[i] > 0. Each such entry is read from cacheSource,
				// and pendingIndex ends at the highest one.
				if (~groupFileCounts[i] < -1) {
					MapRegions.requestFromMixer(i, -120, this, cacheSource);
					pendingIndex = i;
				}
			}
			// No non-empty group means nothing will arrive from cacheSource.
			if (pendingIndex == -1) {
				failed = true;
			}
		}
	}

	public static void resetSequenceCounters(byte level, int slot) {
		resetCalls++;
		if (SubValidator.validate(0, slot)) {
			Widget[] subs = SubTable.entries[slot];
			// drawLoadingScreen passes 90, so from there messageLabel is kept.
			if (level <= 11) {
				messageLabel = null;
			}
			for (int index = 0; ~index > ~subs.length; index++) {
				Widget sub = subs[index];
				if (sub != null) {
					sub.animationCycle = 0;
					sub.animationFrame = 0;
				}
			}
		}
	}

	public static void updateEntities(boolean forceAll, int mode) {
		updateCalls++;
		// 33538048 is 2047 << 14, the move key used for the local player below.
		if (mode == 33538048) {
			// The shift reduces to 7, so world coordinates are divided by 128 to get tiles;
			// reaching the destination tile clears destinationX.
			if (TimerTask.localPlayer.worldX >> -30686937 == GameState.destinationX
					&& FogSettings.destinationY == TimerTask.localPlayer.worldY >> -1411096633) {
				GameState.destinationX = 0;
			}
			int count = Actor.playerCount;
			if (forceAll) {
				count = 1;
			}
			for (int idx = 0; idx < count; idx++) {
				Player player;
				int moveKey;
				if (forceAll) {
					player = TimerTask.localPlayer;
					moveKey = 33538048;
				} else {
					// The shift reduces to 14, so another player's key is its index times 16384.
					moveKey = MusicPlayer.localPlayerIndices[idx] << -1911644466;
					player = TileInfo.players[MusicPlayer.localPlayerIndices[idx]];
				}
				if (player != null && player.isMoving(18)) {
					player.suppressEffects = false;
					int tileY = player.worldY >> -36441305;
					int tileX = player.worldX >> 1070506279;
					// When crowded (over 50 players in low memory, or over 200), other players
					// whose standAnimationId equals movementAnimationId are flagged skipMove.
					if ((DetailSettings.lowMemory && Actor.playerCount > 50
							|| Actor.playerCount > 200) && !forceAll
							&& player.standAnimationId
							== player.movementAnimationId) {
						player.suppressEffects = true;
					}
					// Only players on tiles 0..103 in both axes are queued.
					if (~tileX <= -1 && ~tileX > -105 && ~tileY <= -1 && tileY < 104) {
						// An overlay is used while gameCycle lies in [overlayStartCycle,
						// overlayEndCycle).
						if (player.overlayModel != null
								&& FrameCounter.gameCycle >= player.overlayStartCycle
								&& ~FrameCounter.gameCycle > ~player.overlayEndCycle) {
							player.suppressEffects = false;
							player.groundHeight = ArchiveCleaner.getTileHeight(128,
									player.worldY, ClientState.plane,
									player.worldX);
							Connection.sceneMap.queueMove(ClientState.plane,
									player.worldX,
									player.worldY,
									player.groundHeight, 60,
									player, player.rotation,
									moveKey, player.overlayMinTileX,
									player.overlayMaxTileY,
									player.overlayMaxTileX,
									player.overlayMinTileY);
						} else {
							// Only one entity per tile centre is added in a cycle
							if ((player.worldX & 0x7f) == 64
									&& (player.worldY & 0x7f) == 64) {
								// A tile already stamped with the current pendingResets value
								// skips this player entirely.
								if (~CycleCounter.pendingResets == ~WindowFocus.tileValues[tileX][tileY]) {
									continue;
								}
								WindowFocus.tileValues[tileX][tileY] = CycleCounter.pendingResets;
							}
							// mode ^ 0x1ffc080 is 33538048 ^ 0x1ffc080 = 128, the same first
							// argument as the overlay branch.
							player.groundHeight = ArchiveCleaner.getTileHeight(mode ^ 0x1ffc080,
									player.worldY, ClientState.plane,
									player.worldX);
							Connection.sceneMap.queueMoveFast(ClientState.plane,
									player.worldX,
									player.worldY,
									player.groundHeight, 60,
									player, player.rotation,
									moveKey, player.hidden);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns 100 once the index stage is closed and 99 once the index is decoded; otherwise the
	 * network load percent, capped at 99 so only the first case reads as complete.
	 */
	public int getStatus(int tag) {
		statusCalls++;
		if (failed) {
			return 100;
		}
		if (entries != null) {
			return 99;
		}
		if (tag != 0) {
			requestRefresh(114, -98, -77);
		}
		int percent = GameLogic.getLoadPercent(fileId, 255, (byte) -125);
		if (percent >= 100) {
			percent = 99;
		}
		return percent;
	}

	public void onFileReceived(int index, byte[] data, SoundMixer source, int reload, boolean isRequest) {
		try {
			processCalls++;
			// Replies from requestSource carry the index; any other source carries a group.
			if (source == requestSource) {
				if (failed) {
					throw new RuntimeException();
				}
				if (data == null) {
					BitmapPool.queueFileRequest(fileId, this, (byte) 2, 255, true, (byte) 0, expectedCrc);
					return;
				}
				Checksums.crc32.reset();
				Checksums.crc32.update(data, 0, data.length);
				int crc = (int) Checksums.crc32.getValue();
				// A CRC or version mismatch discards the data and requests the index again with
				// the same expected CRC.
				if (expectedCrc != crc || ~expectedVersion != ~archiveVersion) {
					BitmapPool.queueFileRequest(fileId, this, (byte) 2, 255, true, (byte) 0, expectedCrc);
					return;
				}
				applyData(data, -5039);
				refreshCompletion((byte) -33);
			} else {
				if (!isRequest && pendingIndex == index) {
					failed = true;
				}
				// A group needs at least the two version bytes plus data.
				if (data == null || data.length <= 2) {
					readyFlags[index] = false;
					if (!keepRetrying && !isRequest) {
						return;
					}
					BitmapPool.queueFileRequest(index, this, (byte) 2, fileId, isRequest, (byte) 2, crcs[index]);
					return;
				}
				// The last two bytes hold the version; the checksum covers the rest
				Checksums.crc32.reset();
				Checksums.crc32.update(data, 0, -2 + data.length);
				int crc = (int) Checksums.crc32.getValue();
				// The shift reduces to 8, so the tail is big-endian, e.g. bytes 0x01 and 0x2C give
				// version 300.
				int tail = ((data[data.length - 2] & 0xff) << 1780840008) + (0xff & data[data.length - 1]);
				if (~crc != ~crcs[index] || ~tail != ~groupVersions[index]) {
					readyFlags[index] = false;
					if (!keepRetrying && !isRequest) {
						return;
					}
					BitmapPool.queueFileRequest(index, this, (byte) 2, fileId, isRequest, (byte) 2, crcs[index]);
					return;
				}
				readyFlags[index] = true;
				if (isRequest) {
					// Only explicit requests are decoded into entries; background cache reads just
					// mark the group ready.
					entries[index] = ArchiveCodec.decodeModelData(false, data, (byte) 120);
				}
			}
			if (reload != 0) {
				// Mode 40 is not 33538048, so this only bumps updateCalls.
				updateEntities(true, 40);
			}
		} catch (RuntimeException runtimeexception) {
			// Rethrows with the arguments, again hiding array and source contents.
			throw GameString.wrapException(runtimeexception, (new StringBuilder()).append("mf.HA(").append(index).append(',').append(data != null ? "{...}" : "null").append(',').append(source != null ? "{...}" : "null").append(',').append(reload).append(',').append(isRequest).append(')').toString());
		}
	}

	public void appendChecksum(boolean local, boolean setObject, byte tag, byte[] buf, int index) {
		appendCalls++;
		if (tag >= -1) {
			// getStatus(-70) can issue requestRefresh when the index stage is still open.
			getStatus(-70);
		}
		if (!local) {
			// Stores the version in the trailing two bytes
			buf[buf.length - 2] = (byte) (groupVersions[index] >> -1173448664);
			buf[buf.length - 1] = (byte) groupVersions[index];
			if (cacheSource != null) {
				ArchiveCodec.loadIntoMixer(index, (byte) -125, buf, cacheSource);
				readyFlags[index] = true;
			}
			if (setObject) {
				entries[index] = ArchiveCodec.decodeModelData(false, buf, (byte) 109);
			}
		} else {
			if (failed) {
				throw new RuntimeException();
			}
			if (requestSource != null) {
				// The index is written back to requestSource before being applied so a later start
				// can read it locally.
				ArchiveCodec.loadIntoMixer(fileId, (byte) -127, buf, requestSource);
			}
			applyData(buf, -5039);
			refreshCompletion((byte) -33);
		}
	}

	public int getCompletionPercent(int start) {
		percentCalls++;
		int total = 0;
		int sum = 0;
		// Each non-empty group from start onward counts for 100; e.g. groups at 100, 50 and 0 give
		// 150 of 300, so 50.
		for (int j = start; ~entries.length < ~j; j++) {
			if (groupFileCounts[j] > 0) {
				total += 100;
				sum += getFileProgress(true, j);
			}
		}
		// With no non-empty groups the archive reports complete.
		if (~total == -1) {
			return 100;
		}
		return 100 * sum / total;
	}

	public static int getWidgetSettings(Widget sub, int value) {
		colourCalls++;
		int i = 32 % ((value - 13) / 56);
		IntegerNode slotEntry = (IntegerNode) CursorSet.textQueue.get(
				false,
				sub.componentIndex + ((long) sub.id << -690390176)
		);
		if (slotEntry != null) {
			return slotEntry.slot;
		}
		// Without a queued entry the widget's own default colour is returned.
		return sub.defaultColour;
	}

	public int getFileProgress(boolean markLoaded, int index) {
		progressCalls++;
		if (entries[index] != null) {
			return 100;
		}
		if (readyFlags[index]) {
			return 100;
		}
		if (!markLoaded) {
			// A progress query with markLoaded false turns on keepRetrying so failed cache reads
			// are re-queued.
			keepRetrying = true;
		}
		return GameLogic.getLoadPercent(index, fileId, (byte) 44);
	}

	public static void drawLoadingScreen(boolean skipReset) {
		drawCalls++;
		try {
			Graphics graphics = GameFrame.canvas.getGraphics();
			if (!skipReset) {
				// Resets animation state for slot 24 before painting unless skipReset is set.
				resetSequenceCounters((byte) 90, 24);
			}
			// Nine buffers are painted at fixed screen offsets in this order.
			ViewState.viewBuffer.paint(graphics, 0, 4, (byte) -128);
			SceneData.bufferA.paint(graphics, 0, 357, (byte) -126);
			BitMath.renderer.paint(graphics, 722, 4, (byte) -127);
			CacheFile.bufferB.paint(graphics, 743, 205, (byte) -127);
			ServerLink.bufferA.paint(graphics, 0, 0, (byte) -124);
			MinimapSet.buffer.paint(graphics, 516, 4, (byte) -127);
			SceneData.bufferB.paint(graphics, 516, 205, (byte) -124);
			TileCache.tileBuffer.paint(graphics, 496, 357, (byte) -128);
			ServerLink.bufferB.paint(graphics, 0, 338, (byte) -125);
		} catch (Exception e) {
			// Any failure, such as a missing canvas graphics, falls back to requesting a repaint.
			GameFrame.canvas.repaint();
		}
	}
}
