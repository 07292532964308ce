/**
 * Holds two shared ints, messageMode and pendingIndex, and has no logic.
 */
public class ChatState {

	public static int messageMode;
	public static int pendingIndex;
}
