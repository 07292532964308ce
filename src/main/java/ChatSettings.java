public class ChatSettings {

	public static int primaryMode;
	public static int publicChatMode;
}
