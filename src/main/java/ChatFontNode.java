/**
 * Holds a shared boldFont and continuePrompt text, both null until assigned.
 */
public class ChatFontNode {

	public static Font boldFont;
	public static GameString continuePrompt;
}
