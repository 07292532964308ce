public class CloseRequest {
	public static boolean pendingClose;
}
