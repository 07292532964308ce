public class DialogueState {
	public static GameString continueMessage;
}
