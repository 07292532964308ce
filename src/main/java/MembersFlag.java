/**
 * Loads audio samples from two archives into one shared cache: loadModel decodes with
 * VorbisDecoder from vorbisArchive, and getModelCached builds samples with SoundEffect from
 * synthArchive. loadModelFirst and getModel take a single id and use the archive's group and file
 * counts to decide whether it names a group or a file. The static methods read new NPCs and the
 * movement of known players from the bit reader GameString.inBuffer, filling shared index lists
 * such as ActorCache.updateIndices. addSpawnEntity turns a loc definition into an AmbientSound and
 * queues it. The counter fields are raised once per call.
 */
public class MembersFlag {
	/**
	 * One cache serves both loaders. Their keys never collide: synth keys are an int widened to
	 * long, so the upper 32 bits are all 0 or all 1, while loadModel flips bit 32 of its widened
	 * key.
	 */
	public LinkedQueue2 cache = new LinkedQueue2(256);
	public Archive vorbisArchive;
	public Archive synthArchive;
	public static boolean membersEnabled = false;
	public static int loadCalls;
	public static int loadByIdCalls;
	public static int decodeCalls;
	public static int fetchCount;
	public static GameString serverUpdateName = ActionHandler.createEncodedText("Der Server wird gerade aktualisiert)3", -94);
	public static int spawnCount;
	public static int pendingCount;
	public static int lookupCalls;
	public static int clickY;
	public static int cycleCount;
	public static GameString defaultName;
	public static GameString dropName = ActionHandler.createEncodedText("Drop", -119);
	public static Sprite cachedModel;
	public static volatile long lastTime;

	static {
		defaultName = dropName;
	}

	public static void clearCaches(int i) {
		dropName = null;
		serverUpdateName = null;
		cachedModel = null;
		if (i == 15)
			defaultName = null;
	}

	/**
	 * Tile coordinates become units of 128 per tile. Example: x 10, y 20, size 2, sizeY 1, mode 1
	 * swap to size 1 and sizeY 2, giving minX 1280, maxX 1408, minY 2560 and maxY 2816.
	 */
	public static void addSpawnEntity(int level, boolean reset, int mode, int y, int x, LocDefinition spawn) {
		AmbientSound entity = new AmbientSound();
		entity.minDelay = spawn.ambientSoundMinDelay;
		entity.soundId = spawn.ambientSoundId;
		int size = spawn.size;
		entity.minX = x * 128;
		entity.minY = y * 128;
		entity.range = spawn.ambientSoundRange * 128;
		entity.level = level;
		int quickness = spawn.sizeY;
		if (!reset)
			dropName = null;
		entity.maxDelay = spawn.ambientSoundMaxDelay;
		entity.randomSoundIds = spawn.ambientSounds;
		spawnCount++;
		// Rotated by a quarter turn: swap the two dimensions.
		if (mode == 1 || mode == 3) {
			quickness = spawn.size;
			size = spawn.sizeY;
		}
		// The far edges use the sizes after any swap; y - -sizeY is y + sizeY.
		entity.maxY = 128 * (y - -quickness);
		entity.maxX = (x + size) * 128;
		if (spawn.childIds != null) {
			entity.definitions = spawn;
			entity.updateFromDefinition(reset);
		}
		ServerLink.ambientSounds.addLast(entity, 7);
		if (entity.randomSoundIds != null)
			entity.delayTimer = entity.minDelay + (int) ((-entity.minDelay + entity.maxDelay) * Math.random());
	}

	/**
	 * Gives null unless mode is -1685. With one group in the archive, i1 is a file in group 0; if
	 * group i1 holds exactly one file, i1 is that group with file 0. Otherwise it throws.
	 */
	public RangeNode loadModelFirst(int[] is, int mode, int i1) {
		fetchCount++;
		if (mode != -1685)
			return null;
		if (vorbisArchive.getGroupCount((byte) 125) == 1)
			return loadModel(is, i1, 0, (byte) -14);
		if (vorbisArchive.getFileCount((byte) 75, i1) == 1)
			return loadModel(is, 0, i1, (byte) -37);
		throw new RuntimeException();
	}

	public static void decodeNewNpcs(int mode) {
		// Stops when fewer than 27 bits remain or when the 15-bit index is 32767 (all bits set).
		// Fields are read in this order: index 15, direction 3, jump 1, dy 5, definition 13, dx 5,
		// update 1.
		while (GameString.inBuffer.bitsAvailable(ClientState.packetSize, (byte) -97) >= 27) {
			int npcIndex = GameString.inBuffer.readBits(15, (byte) 123);
			if (npcIndex == 32767)
				break;
			boolean isNew = false;
			if (CacheableNode.npcs[npcIndex] == null) {
				isNew = true;
				CacheableNode.npcs[npcIndex] = new Npc();
			}
			Npc npc = CacheableNode.npcs[npcIndex];
			Npc.npcIndices[NpcList.localCount++] = npcIndex;
			npc.faceDir = FrameCounter.gameCycle;
			int direction = Preloader.directionTable[GameString.inBuffer.readBits(3, (byte) 107)];
			if (isNew)
				npc.rotation = direction;
			int jumpFlag = GameString.inBuffer.readBits(1, (byte) 114);
			int deltaY = GameString.inBuffer.readBits(5, (byte) 125);
			npc.definition = ArchiveCleaner.getNpcDefinition(0, GameString.inBuffer.readBits(13, (byte) 101));
			// 5-bit signed offsets
			if (deltaY > 15)
				deltaY -= 32;
			int deltaX = GameString.inBuffer.readBits(5, (byte) 124);
			int updateFlag = GameString.inBuffer.readBits(1, (byte) 111);
			if (deltaX > 15)
				deltaX -= 32;
			if (updateFlag == 1)
				ActorCache.updateIndices[ClickTracker.updateListSize++] = npcIndex;
			npc.turnRightOnSpotAnimationId = npc.definition.turnRightOnSpotAnimation;
			npc.size = npc.definition.size;
			npc.turnLeftAnimationId = npc.definition.turnLeftAnimation;
			npc.turnRate = npc.definition.turnSpeed;
			npc.turnRightAnimationId = npc.definition.turnRightAnimation;
			npc.standAnimationId = npc.definition.standAnimation;
			npc.walkAnimationId = npc.definition.walkAnimation;
			// A zero turnRate overrides the direction set above.
			if (npc.turnRate == 0)
				npc.rotation = 0;
			npc.turnLeftOnSpotAnimationId = npc.definition.turnLeftOnSpotAnimation;
			npc.turnAroundAnimationId = npc.definition.turnAroundAnimation;
			npc.setPosition(deltaX + TimerTask.localPlayer.tileX[0], jumpFlag == 1, 9, TimerTask.localPlayer.tileY[0] + deltaY);
		}
		if (mode != 32)
			lastTime = -111L;
		cycleCount++;
		// Runs after the loop whether it ended on the sentinel or on too few bits.
		GameString.inBuffer.finishBitAccess((byte) 114);
	}

	public static void decodeKnownPlayers(byte seed) {
		decodeCalls++;
		// The 8-bit count is the number of current players kept. Entries from count up to the old
		// playerCount are queued as removed, and a count above playerCount throws.
		int count = GameString.inBuffer.readBits(8, (byte) 106);
		if (Actor.playerCount > count) {
			for (int i = count; Actor.playerCount > i; i++)
				MusicPlayer.removedPlayerIndices[UpdateCounters.deferredCount++] = MusicPlayer.localPlayerIndices[i];
		}
		if (Actor.playerCount < count)
			throw new RuntimeException("gppov1");
		Actor.playerCount = 0;
		int scratch = 77 % ((seed - -24) / 57);
		// Rebuilds localPlayerIndices in place. Each pass writes at most once and the write position
		// never passes the read position, so no unread index is overwritten. A 0 bit keeps the
		// entry unchanged.
		for (int i1 = 0; i1 < count; i1++) {
			int index = MusicPlayer.localPlayerIndices[i1];
			Player player = TileInfo.players[index];
			if (GameString.inBuffer.readBits(1, (byte) 103) == 0) {
				MusicPlayer.localPlayerIndices[Actor.playerCount++] = index;
				player.faceDir = FrameCounter.gameCycle;
			} else {
				// Types 0 to 2 keep the player. Type 1 reads one 3-bit value and type 2 reads two.
				// Types 1 and 2 then read a flag that adds the player to the update list, while
				// type 0 always adds it. Type 3 is not copied back, so the list shrinks.
				int moveType = GameString.inBuffer.readBits(2, (byte) 108);
				if (moveType == 0) {
					MusicPlayer.localPlayerIndices[Actor.playerCount++] = index;
					player.faceDir = FrameCounter.gameCycle;
					ActorCache.updateIndices[ClickTracker.updateListSize++] = index;
				} else if (moveType == 1) {
					MusicPlayer.localPlayerIndices[Actor.playerCount++] = index;
					player.faceDir = FrameCounter.gameCycle;
					player.shiftHistory((byte) 111, false, GameString.inBuffer.readBits(3, (byte) 98));
					if (GameString.inBuffer.readBits(1, (byte) 105) == 1)
						ActorCache.updateIndices[ClickTracker.updateListSize++] = index;
				} else if (moveType == 2) {
					MusicPlayer.localPlayerIndices[Actor.playerCount++] = index;
					player.faceDir = FrameCounter.gameCycle;
					player.shiftHistory((byte) 106, true, GameString.inBuffer.readBits(3, (byte) 119));
					player.shiftHistory((byte) 111, true, GameString.inBuffer.readBits(3, (byte) 111));
					if (GameString.inBuffer.readBits(1, (byte) 109) == 1)
						ActorCache.updateIndices[ClickTracker.updateListSize++] = index;
				} else if (moveType == 3)
					MusicPlayer.removedPlayerIndices[UpdateCounters.deferredCount++] = index;
			}
		}
	}

	public RangeNode getModelCached(int group, int fileId, int[] is, int salt) {
		loadCalls++;
		// Cache key mixes both ids.
		long l = (fileId >>> -1154163028 | (fileId & 0x50000fff) << -1471975676) ^ group | fileId << 12293904;
		RangeNode sample = (RangeNode) cache.get(false, l);
		if (sample != null)
			return sample;
		// is[0] is a budget: on a cache miss, a value of 0 or less blocks loading, and each new
		// sample subtracts its data length. Cache hits are neither checked nor charged.
		if (is != null && is[0] <= 0)
			return null;
		SoundEffect gameSound = SoundEffect.loadSoundEffect(synthArchive, fileId, group);
		int scratch = 5 % ((-41 - salt) / 39);
		if (gameSound == null)
			return null;
		sample = gameSound.toSoundSample();
		cache.put(sample, l, (byte) -118);
		if (is != null)
			is[0] -= sample.data.length;
		return sample;
	}

	public RangeNode loadModel(int[] is, int i, int groupId, byte check) {
		loadByIdCalls++;
		if (check >= -8)
			defaultName = null;
		long l = (i ^ (groupId >>> 126416524 | (groupId & 0xa0000fff) << -1840165564) | groupId << 665395664) ^ 4294967296L;
		RangeNode sample = (RangeNode) cache.get(false, l);
		if (sample != null)
			return sample;
		if (is != null && is[0] <= 0)
			return null;
		VorbisDecoder decoder = VorbisDecoder.load(vorbisArchive, groupId, i);
		if (decoder == null)
			return null;
		sample = decoder.decodeToSamples();
		cache.put(sample, l, (byte) -118);
		if (is != null)
			is[0] -= sample.data.length;
		return sample;
	}

	public RangeNode getModel(int i, int check, int[] is) {
		lookupCalls++;
		if (synthArchive.getGroupCount((byte) 127) == 1)
			return getModelCached(i, 0, is, check ^ 8);
		// The group's file count must equal check; then i is used as the file id with group 0.
		if (synthArchive.getFileCount((byte) -94, i) == check)
			return getModelCached(0, i, is, -121);
		throw new RuntimeException();
	}

	/**
	 * mainArchive becomes synthArchive and midiArchive becomes vorbisArchive.
	 */
	public MembersFlag(Archive mainArchive, Archive midiArchive) {
		try {
			vorbisArchive = midiArchive;
			synthArchive = mainArchive;
		} catch (RuntimeException e) {
			throw GameString.wrapException(e, "dd.<init>(" + (mainArchive != null ? "{...}" : "null") + ',' + (midiArchive != null ? "{...}" : "null") + ')');
		}
	}
}
