public class ChatFilter {

	public static int secondaryMode;
}
