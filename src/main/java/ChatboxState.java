/**
 * Holds the search results' scroll in pixels, counted from the top; ChatRoom.processChatInput
 * keeps it between 0 and 7 + 14 × matches − 77.
 */
public class ChatboxState {

	public static int searchScroll;
}
