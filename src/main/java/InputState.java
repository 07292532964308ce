public class InputState {
	public static int dialogMessageTimer;
	public static GameString effectPrefix4;
	public static GameString effectPrefix4Alt;
	public static Object inputLock = new Object();
	public static int inputType;
	public static int lastSelected;
	public static Sprite[] mapMarkers;
	public static int muteState;
	public static Object pendingInput;
	public static int tradeFilter;

	public static void clearStatics(boolean guard) {
		effectPrefix4 = null;
		effectPrefix4Alt = null;
		inputLock = null;
		mapMarkers = null;
		pendingInput = null;
	}

	public static GameString interpolate(Widget widget, int guard, GameString text) {
		throw new UnsupportedOperationException("not written");
	}

	/** Whether the key with this game code is held (KeyHandler keeps LinkedQueue2.keysDown). */
	public static boolean isKeyDown(int keyCode) {
		return LinkedQueue2.keysDown[keyCode];
	}

	public static void drawHintArrow(Sprite sprite, byte guard, int y, int x) {
		throw new UnsupportedOperationException("not written");
	}

	public static void addGroup(int level, int minDelay, int range, Object group, byte guard, int unusedA, int y, int delay, int unusedB, int dummy, int maxDelay, int x) {
		throw new UnsupportedOperationException("not written");
	}

	public static void processTabInput(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
