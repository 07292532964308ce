/**
 * Holds the chat box scroll in pixels, counted up from the newest message;
 * ChatRoom.processChatInput keeps it between 0 and the list height minus 77.
 */
public class ChatScrollNode {

	public static int chatScroll;
}
