public class ConnectState {
	public static int connectStep;
	public static GameString defaultText;
	public static int inputMode;
	public static int inputState;
	public static GameString nameA = ActionHandler.createEncodedText("frametop", -88);
	public static GameString nameB = ActionHandler.createEncodedText("framemid3", -113);

	public static void clearStatics(byte guard) {
		defaultText = null;
		nameA = null;
		nameB = null;
	}
	public static int pendingState = 0;
}
