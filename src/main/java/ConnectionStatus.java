public class ConnectionStatus {
	public static int lastStatus;
}
