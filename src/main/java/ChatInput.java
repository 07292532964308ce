/**
 * Shared chat input state: pending texts, a cache, an effect queue and sprite data;
 * ByteBuffer.isReady resets pendingTextB when it opens the name box.
 */
public class ChatInput {

	public static GameString activeText;
	public static LoginCache chatCache = new LoginCache(64);
	public static GameString duelRequestText;
	public static LinkedQueue effectQueue = new LinkedQueue();
	public static Sprite inputSprite;
	public static int[] listIds;
	public static GameString pendingTextA;
	public static GameString pendingTextB;
	public static GameString pendingTextC;
	public static int[] spriteHeights;

	/**
	 * Nulls all ten statics, including the two created at class load; using them afterwards throws
	 * NullPointerException until they are reassigned.
	 */
	public static void clearStatics(int guard) {
		activeText = null;
		chatCache = null;
		duelRequestText = null;
		effectQueue = null;
		inputSprite = null;
		listIds = null;
		pendingTextA = null;
		pendingTextB = null;
		pendingTextC = null;
		spriteHeights = null;
	}
}
