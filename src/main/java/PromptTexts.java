/**
 * Holds one static GameString, labelM2C, which starts out null.
 */
public class PromptTexts {
	public static GameString labelM2C;
}
