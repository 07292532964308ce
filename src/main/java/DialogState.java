public class DialogState {
	public static int dialogId;
}
