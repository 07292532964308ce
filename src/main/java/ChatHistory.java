/**
 * Holds senders, 100 GameString slots, all null at start.
 */
public class ChatHistory {

	public static GameString[] senders = new GameString[100];
}
