public class ChatSettings {

	public static int primaryMode;
}
