public class GameState {
	public static int displayNumber;
	public static int flashTab;
	public static int gameState;
	public static GameString itemUseSeparator;
	public static int[] keyCodes = new int[128];
	public static int lastCounter;
	public static int publicChatMode;
	public static boolean redrawPending;
	public static int stateCount;
	public static CachedArchive store15;
	public static int worldId;

	public static void clearStatics(int guard) {
		itemUseSeparator = null;
		keyCodes = null;
		store15 = null;
	}

	public static void resetContainer(int guard, int containerId) {
		throw new UnsupportedOperationException("not written");
	}
}
