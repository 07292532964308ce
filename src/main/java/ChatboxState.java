public class ChatboxState {

	public static int menuOpenFlag;
}
