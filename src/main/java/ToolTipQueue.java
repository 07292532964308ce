public class ToolTipQueue {
	// Ring of the last typed lines; Archive.queueIndex wraps at 20.
	public static GameString[] queue = new GameString[20];
}
