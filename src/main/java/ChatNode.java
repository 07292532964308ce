/**
 * Holds one shared text value, systemSender, and has no logic.
 */
public class ChatNode {

	public static GameString systemSender;
}
