/**
 * Holds one shared LinkedQueue, which stays null until it is assigned.
 */
public class CursorState {
	public static LinkedQueue queue;
}
