public class Node {
	/** Type of each of the 100 chat messages, index 0 newest (MillisTimer.addChatMessage). */
	public static int[] chatTypes = new int[100];
	public static long lastClickTime;
	/** Loop count of each queued sound effect; at most 50 are queued. */
	public static int[] soundEffectLoops = new int[50];
	/** Count of queued sound effects, also the next free slot; at most 50. */
	public static int soundEffectCount;
	public static Archive widgetArchive;

	/** Loads the sprite file fileName of group groupName as an array of sprites; null if it is not loaded. */
	public static Sprite[] loadSpriteArray(Archive archive, GameString groupName, byte guard, GameString fileName) {
		// The file is looked up inside the group found first, so groupId must be resolved before
		// fileId.
		int groupId = archive.lookupFileId(groupName, (byte) 89);
		int fileId = archive.lookupFileId(fileName, false, groupId);
		return ModelLoader.load(groupId, guard, archive, fileId);
	}
	public static CacheFile cacheFile;
}
