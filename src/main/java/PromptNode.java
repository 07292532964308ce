/**
 * Holds a single static GameString, inputSuffix, which is initially null.
 */
public class PromptNode {
	public static GameString inputSuffix;
}
