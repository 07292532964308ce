/**
 * Holds one shared int, friendListStatus, and has no logic.
 */
public class ConnectionStatus {
	public static int friendListStatus;
}
