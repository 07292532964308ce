/**
 * Holds shared static client state (menu labels, interface ids, volume, call counters) plus
 * loaders that turn archive files into definitions. loadItemDefinition and loadScript both check a
 * cache first, decode from an archive on a miss and then store the result under the same index.
 * initArchives must run before anything that reads SubTable.entries or NodeQueue.loadedFlags,
 * since it sizes both from the interface archive. releaseCaches drops the static references, and
 * refreshAmbientSounds re-applies definitions to every queued ambient sound.
 */
public class TileCache {

	public static GameString emptyLabel = ActionHandler.createEncodedText(")2", -78);
	public static GameString walkHereLabel = ActionHandler.createEncodedText("Walk here", -80);
	public static int secondLastOpcode = 0;
	public static int continueWidgetId = -1;
	public static int menuOpenFlag = 0;
	public static int chatInterfaceId = -1;
	public static int flushPendingNodesCalls;
	/**
	 * Starts as the same object as walkHereLabel.
	 */
	public static GameString currentLabel = walkHereLabel;
	public static int loadSequenceCalls;
	public static int scrollOffset = 0;

	public static void clearCaches(int i) {
		// Any i above -99 resets the offset first; for example i = 0 leaves scrollOffset at -89.
		if (i > -99)
			scrollOffset = -89;
		clearCachesCalls++;
		ChatInput.chatCache.flush(false);
		ToolTip.tooltipCache.flush(false);
	}

	public static int initArchivesCalls;

	public static ObjectDefinition loadItemDefinition(boolean bool, int objectIndex) {
		loadObjectDefinitionCalls++;
		ObjectDefinition objectdef = (ObjectDefinition) AnimationCatalog.objectDefinitionCache.getEntry(false, objectIndex);
		if (objectdef != null)
			return objectdef;
		// A missing file still produces a definition, left with whatever defaults its constructor
		// sets.
		byte[] bytes = LinkedQueue2.itemConfigArchive.getFile(5, 10, objectIndex);
		objectdef = new ObjectDefinition();
		objectdef.cacheKey = objectIndex;
		if (bytes != null)
			objectdef.decodeAll((byte) -116, new Buffer(bytes));
		objectdef.checkState(65536);
		// ~x != 0 holds for every x except -1, so -1 means no template; otherwise the linked and
		// template definitions are loaded recursively and merged in.
		if (~objectdef.templateId != 0)
			objectdef.copyFrom(3, loadItemDefinition(true, objectdef.linkedId),
					loadItemDefinition(true, objectdef.templateId));
		// Outside low-detail mode a transparent definition loses its minimap level, both option
		// arrays and its name.
		if (!DisplaySettings.lowDetail && objectdef.isTransparent) {
			objectdef.minimapLevel = 0;
			objectdef.optionNames = null;
			objectdef.name = AnimationCatalog.defaultLabel;
			objectdef.interactOptions = null;
		}
		if (!bool)
			loadItemDefinition(false, 26);
		// Stored only after the template merge, so later cache hits return the merged definition.
		AnimationCatalog.objectDefinitionCache.putEntry(0, objectdef, objectIndex);
		return objectdef;
	}

	public static GameString percentSuffix = ActionHandler.createEncodedText("(U", -82);
	public static int loadObjectDefinitionCalls;

	public static void initArchives(Archive configArchive, int i, Archive itemArchive, Archive modelArchive) {
		try {
			Archives.interfaceArchive = modelArchive;
			initArchivesCalls++;
			ModelStore.modelArchive = itemArchive;
			ChatRoom.configArchive = configArchive;
			if (i != 19784)
				TileCache.currentLabel = null;
			// Relies on the assignment above; both arrays get one slot per group of the interface
			// archive.
			SubTable.entries = new Widget[Archives.interfaceArchive.getGroupCount((byte) 125)][];
			NodeQueue.loadedFlags = new boolean[Archives.interfaceArchive.getGroupCount((byte) 126)];
		} catch (RuntimeException runtimeexception) {
			// Any runtime failure is rethrown with a summary of the arguments, showing archives
			// only as present or null.
			throw GameString.wrapException(runtimeexception,
					"fa.C(" + (configArchive != null ? "{...}" : "null") + ',' + i + ','
							+ (itemArchive != null ? "{...}" : "null") + ','
							+ (modelArchive != null ? "{...}" : "null") + ')');
		}
	}

	public static GameString blinkLabel = ActionHandler.createEncodedText("blinken1:", -85);
	public static int sideInterfaceId = -1;
	public static int clearCachesCalls;
	public static int musicVolume = 255;

	public static void releaseCaches(int i) {
		TileCache.blinkLabel = null;
		CacheIndexes.cacheFiles = null;
		renderer = null;
		if (i != 1)
			TileCache.emptyLabel = null;
		TileCache.percentSuffix = null;
		modelEntry = null;
		// Clears the label whatever i is.
		TileCache.emptyLabel = null;
		TileCache.walkHereLabel = null;
		TileCache.currentLabel = null;
	}

	public static int selectedOption;

	public static ScriptDef loadScript(byte i, int gfxIndex) {
		loadSequenceCalls++;
		ScriptDef gfxdef = (ScriptDef) ScriptStore.scriptCache.getEntry(false, gfxIndex);
		if (gfxdef != null)
			return gfxdef;
		if (i < 64)
			loadScript((byte) -36, 72);
		byte[] bytes = ScriptStore.scriptArchive.getFile(5, gfxIndex, 0);
		if (bytes == null)
			return null;
		gfxdef = new ScriptDef();
		int index = 0;
		Buffer buffer = new Buffer(bytes);
		// The trailing 12 bytes hold the instruction count and slot counts.
		buffer.position = buffer.payload.length - 12;
		int count = buffer.readInt((byte) 119);
		gfxdef.slotCountD = buffer.readUnsignedShort(-4853);
		gfxdef.slotCountA = buffer.readUnsignedShort(-4853);
		gfxdef.slotCountB = buffer.readUnsignedShort(-4853);
		gfxdef.slotCountC = buffer.readUnsignedShort(-4853);
		gfxdef.labels = new GameString[count];
		buffer.position = 0;
		gfxdef.opcodes = new int[count];
		gfxdef.operands = new int[count];
		// ~a > ~b means a < b, so instructions are read up to the start of the trailer.
		while (~buffer.position > ~(buffer.payload.length - 12)) {
			int opcode = buffer.readUnsignedShort(-4853);
			// Opcode 3 carries a string. Below 100 an operand is a 4-byte int, except for 21, 38
			// and 39. Those and any opcode of 100 or more take one unsigned byte. For example
			// opcode 5 reads four bytes and opcode 21 reads one.
			if (opcode == 3)
				gfxdef.labels[index] = buffer.readString(-126);
			else if (~opcode > -101 && opcode != 21 && ~opcode != -39 && ~opcode != -40)
				gfxdef.operands[index] = buffer.readInt((byte) 79);
			else
				gfxdef.operands[index] = buffer.readUByte((byte) -50);
			// The count in the trailer must match the instructions in the body, or the arrays
			// overflow.
			gfxdef.opcodes[index++] = opcode;
		}
		ScriptStore.scriptCache.putEntry(0, gfxdef, gfxIndex);
		return gfxdef;
	}

	public static AbstractRenderer renderer;

	public static int lastMenuY;
	public static ModelEntry modelEntry;

	public static void refreshAmbientSounds(byte i) {
		for (AmbientSound sequencenode = (AmbientSound) ServerLink.ambientSounds
				.first(-1); sequencenode != null; sequencenode = (AmbientSound) ServerLink.ambientSounds.next(1)) {
			// Nodes without definitions are skipped.
			if (sequencenode.definitions != null)
				sequencenode.updateFromDefinition(true);
		}
		if (i <= 110)
			TileCache.walkHereLabel = null;
		flushPendingNodesCalls++;
	}

	public static int pendingIndex;
	public static StreamQueue streamMixer;
	public static AbstractRenderer tileBuffer;

}
