public class ConnectionStatus {
	public static int connectionStage;
	public static int lastStatus;
}
