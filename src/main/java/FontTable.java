/**
 * One entry of the list read by ServerLink (id with a flag bit, name, value, category), sorted by ItemCache.quickSortLocs; the class also holds unrelated statics.
 */
public class FontTable {
	public int id;
	public boolean flagged;
	public GameString name;
	public int value;
	public int index;
	public int category;
	public int count;
	public int group;
	public static int clickButton;
	public static int[] counters = new int[5];
	public static KeyHandler inputHandler;
	public static GameString label11B;
	public static int noiseStepX;
	public static GameString stage80ProgressText;
	public static int tradeChatMode;

	/**
	 * Only the object statics are dropped; the int statics keep their values.
	 */
	public static void clearStatics(int guard) {
		counters = null;
		inputHandler = null;
		label11B = null;
		stage80ProgressText = null;
	}
}
