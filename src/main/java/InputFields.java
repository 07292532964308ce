public class InputFields {
	public static GameString blankText;
	public static GameString inputPrompt;
	public static GameString inputText;
}
