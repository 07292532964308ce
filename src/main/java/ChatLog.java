public class ChatLog {

	public static Archive archive;
	public static Sprite cachedSprite;
	public static GameString cancelText;
	public static GameString categoryTwoTag;
	public static GameString colorPrefix6 = ActionHandler.createEncodedText("flash1:", -112);
	public static int loadingPercent;
	public static GameString stage50Text;
	public static Archive store;

	/**
	 * Drops every reference field for shutdown; loadingPercent keeps its value, and nothing here
	 * rebuilds colorPrefix6.
	 */
	public static void clearStatics(int guard) {
		archive = null;
		cachedSprite = null;
		cancelText = null;
		categoryTwoTag = null;
		colorPrefix6 = null;
		stage50Text = null;
		store = null;
	}

	/** After a brightness change: the item icons drawn with the old palette are dropped. */
	public static void flush(int guard) {
		ObjectDefinition.spriteCache.flush(false);
	}

	/**
	 * Reads file "file" of group "group" and decodes it into the shared sprite tables
	 * (ErrorCounter.loadTables); false when the file is not available.
	 */
	public static boolean loadSprite(int file, byte guard, int group, Archive archive) {
		byte[] data = archive.getFile(5, group, file);
		if (data == null)
			return false;
		ErrorCounter.loadTables(data, 127);
		return true;
	}

	/**
	 * The zone object changes' step of the game tick (SpawnQueue.pendingSpawns, queued by
	 * RegionEntry.upsertEntry). A change waits delay cycles, then puts its object (objectId,
	 * objectType, rotation; -1 none) in its slot layer; duration counts the cycles until
	 * the object EntryPreparer.prepare noted comes back and the change is dropped (-1: never, 0:
	 * now).
	 */
	public static void processPendingSpawns(int guard) {
		for (PendingSpawn spawn = (PendingSpawn) SpawnQueue.pendingSpawns.first(-1); spawn != null; spawn = (PendingSpawn) SpawnQueue.pendingSpawns.next(1)) {
			// A duration of -1 is never counted down, so such a change stays until the queue is
			// cleared.
			if (spawn.duration > 0)
				spawn.duration--;
			// An ended change puts back the object EntryPreparer.prepare noted and leaves the
			// queue; its own delay no longer matters.
			if (spawn.duration == 0) {
				ModalMenu.processSceneLocation(spawn.plane, spawn.layer, spawn.previousId, spawn.previousRotation,
						spawn.previousType, spawn.localX, spawn.localY, -52);
				spawn.unlink(79);
			} else {
				if (spawn.delay > 0)
					spawn.delay--;
				if (spawn.delay == 0) {
					ModalMenu.processSceneLocation(spawn.plane, spawn.layer, spawn.objectId, spawn.rotation,
							spawn.objectType, spawn.localX, spawn.localY, -52);
					// Setting -1 places the object only once: later ticks neither count it down
					// nor place it again.
					spawn.delay = -1;
				}
			}
		}
	}

	/** The creatures' step of the game tick: each creature of the local list takes its step. */
	public static void updateNpcs(boolean guard) {
		for (int index = 0; index < NpcList.localCount; index++) {
			// The local list holds indices into the npcs table; an index whose slot is empty is
			// skipped.
			Npc npc = CacheableNode.npcs[Npc.npcIndices[index]];
			if (npc != null)
				GameString.processChild(npc, 1, -30616);
		}
	}
}
