public class GameState {
	public static int flashTab = -1;
	public static int gameState;
	public static GameString itemUseSeparator;
	public static int[] keyCodes = new int[128];
	public static int stateCount;
	public static CachedArchive store15;
	public static int worldId;

	public static void clearStatics(int guard) {
		itemUseSeparator = null;
		keyCodes = null;
		store15 = null;
	}

	/**
	 * Whether c may go into a name: a letter or a digit (the characters a base-37 name hash
	 * holds; the callers allow space themselves).
	 */
	public static boolean isAllowedChar(byte guard, int c) {
		// ASCII only: Latin-1 letters such as 0xe9 are refused.
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9';
	}

	/**
	 * Drops item container containerId (packet 26), so that it reads as empty until the server
	 * fills it again.
	 */
	public static void refreshWidget(int containerId, int guard) {
		SpriteSheet container = (SpriteSheet) ConfigOptions.slotMap.get(false, containerId);
		// A container that is not in the map is left alone.
		if (container != null)
			container.unlink(guard);
	}

	/**
	 * Empties every slot of item container containerId (packet 50, before it lists the container
	 * again): item -1, amount 0, as ModelBuilder.setSlotValue fills the slots it adds.
	 */
	public static void resetContainer(int guard, int containerId) {
		SpriteSheet container = (SpriteSheet) ConfigOptions.slotMap.get(false, containerId);
		if (container != null) {
			// The container keeps its size; only its contents are reset.
			for (int slot = 0; slot < container.slotValues.length; slot++) {
				container.slotValues[slot] = -1;
				container.slotKeys[slot] = 0;
			}
		}
	}
	public static int destinationX = 0;
}
