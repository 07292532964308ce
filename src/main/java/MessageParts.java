/**
 * Holds one shared closing text as a static GameString field.
 */
public class MessageParts {
	public static GameString closingText;
}
