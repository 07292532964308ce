public class PromptTexts {
	public static GameString amountPrompt;
	public static GameString labelM2C;
}
