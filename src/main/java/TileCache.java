public class TileCache {

	public static GameString emptyLabel = TextEncoder.createEncodedText(")2", -78);
	public static GameString walkHereLabel = TextEncoder.createEncodedText("Walk here", -80);
	public static CacheFile[] cacheFiles = new CacheFile[16];
	public static int menuCount = 0;
	public static int lastMenuX = -1;
	public static int menuOpenFlag = 0;
	public static int hoveredOption = -1;
	public static int flushPendingNodesCalls;
	public static GameString currentLabel = walkHereLabel;
	public static int loadSequenceCalls;
	public static int scrollOffset = 0;

	public static void clearCaches(int i) {
		if (i > -99)
			scrollOffset = -89;
		clearCachesCalls++;
		ChatInput.chatCache.flush(false);
		ToolTip.tooltipCache.flush(false);
	}

	public static int initArchivesCalls;

	public static AnimationDef loadObjectDefinition(boolean bool, int objectIndex) {
		loadObjectDefinitionCalls++;
		AnimationDef objectdef = (AnimationDef) AnimationCatalog.animationCache.getEntry(false, objectIndex);
		if (objectdef != null)
			return objectdef;
		byte[] bytes = LinkedQueue2.animationArchive.getFile(5, 10, objectIndex);
		objectdef = new AnimationDef();
		objectdef.cacheKey = objectIndex;
		if (bytes != null)
			objectdef.decodeAll((byte) -116, new PacketReader(bytes));
		objectdef.resetState(65536);
		if (~objectdef.crawlAnimation != 0)
			objectdef.copyFrom(3, loadObjectDefinition(true, objectdef.idleAnimation),
					loadObjectDefinition(true, objectdef.crawlAnimation));
		if (!DisplaySettings.lowDetail && objectdef.hidden) {
			objectdef.minimapLevel = 0;
			objectdef.labelsA = null;
			objectdef.label = AnimationCatalog.defaultLabel;
			objectdef.labelsB = null;
		}
		if (!bool)
			loadObjectDefinition(false, 26);
		AnimationCatalog.animationCache.putEntry(0, objectdef, objectIndex);
		return objectdef;
	}

	public static GameString parenLabel = TextEncoder.createEncodedText("(U", -82);
	public static int loadObjectDefinitionCalls;

	public static void initArchives(Archive configArchive, int i, Archive itemArchive, Archive modelArchive) {
		try {
			ModelStore.modelArchive = modelArchive;
			initArchivesCalls++;
			ItemCache.itemArchive = itemArchive;
			ChatRoom.configArchive = configArchive;
			if (i != 19784)
				TileCache.currentLabel = null;
			SubTable.entityGroups = new EntityDef[ModelStore.modelArchive.getGroupCount((byte) 125)][];
			LinkedQueue.loadedFlags = new boolean[ModelStore.modelArchive.getGroupCount((byte) 126)];
		} catch (RuntimeException runtimeexception) {
			throw GameString.wrapError(runtimeexception,
					"fa.C(" + (configArchive != null ? "{...}" : "null") + ',' + i + ','
							+ (itemArchive != null ? "{...}" : "null") + ','
							+ (modelArchive != null ? "{...}" : "null") + ')');
		}
	}

	public static GameString blinkLabel = TextEncoder.createEncodedText("blinken1:", -85);
	public static int lastSelectedIndex = -1;
	public static int clearCachesCalls;
	public static int defaultAlpha = 255;

	public static void releaseCaches(int i) {
		TileCache.blinkLabel = null;
		cacheFiles = null;
		renderer = null;
		if (i != 1)
			TileCache.emptyLabel = null;
		TileCache.parenLabel = null;
		modelEntry = null;
		TileCache.emptyLabel = null;
		TileCache.walkHereLabel = null;
		TileCache.currentLabel = null;
	}

	public static int selectedOption;

	public static ScriptDef loadSequence(byte i, int gfxIndex) {
		loadSequenceCalls++;
		ScriptDef gfxdef = (ScriptDef) ScriptStore.scriptCache.getEntry(false, gfxIndex);
		if (gfxdef != null)
			return gfxdef;
		if (i < 64)
			loadSequence((byte) -36, 72);
		byte[] bytes = ScriptStore.scriptArchive.getFile(5, gfxIndex, 0);
		if (bytes == null)
			return null;
		gfxdef = new ScriptDef();
		int index = 0;
		PacketReader buffer = new PacketReader(bytes);
		// The trailing 12 bytes hold the instruction count and slot counts.
		buffer.position = buffer.data.length - 12;
		int count = buffer.readVarInt((byte) 119);
		gfxdef.slotCountD = buffer.readUByte(-4853);
		gfxdef.slotCountA = buffer.readUByte(-4853);
		gfxdef.slotCountB = buffer.readUByte(-4853);
		gfxdef.slotCountC = buffer.readUByte(-4853);
		gfxdef.labels = new GameString[count];
		buffer.position = 0;
		gfxdef.opcodes = new int[count];
		gfxdef.operands = new int[count];
		while (~buffer.position > ~(buffer.data.length - 12)) {
			int opcode = buffer.readUByte(-4853);
			if (opcode == 3)
				gfxdef.labels[index] = buffer.readGameString(-126);
			else if (~opcode > -101 && opcode != 21 && ~opcode != -39 && ~opcode != -40)
				gfxdef.operands[index] = buffer.readVarInt((byte) 79);
			else
				gfxdef.operands[index] = buffer.readInt((byte) -50);
			gfxdef.opcodes[index++] = opcode;
		}
		ScriptStore.scriptCache.putEntry(0, gfxdef, gfxIndex);
		return gfxdef;
	}

	public static Renderer renderer;

	public static int lastMenuY;
	public static ModelEntry modelEntry;

	public static void flushPendingNodes(byte i) {
		for (SequenceHandle sequencenode = (SequenceHandle) ServerLink.sequenceQueue
				.first(-1); sequencenode != null; sequencenode = (SequenceHandle) ServerLink.sequenceQueue.next(1)) {
			if (sequencenode.sequence != null)
				sequencenode.updateFromDefinition(true);
		}
		if (i <= 110)
			TileCache.walkHereLabel = null;
		flushPendingNodesCalls++;
	}

	public static int pendingIndex;

}
