/**
 * Holds one shared text value, closeBracketText, and has no logic.
 */
public class ChatTokens {

	public static GameString closeBracketText;
}
