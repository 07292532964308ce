/**
 * Holds the shared connection and host name; clearStatics resets both to null.
 */
public class ServerSettings {
	public static Connection connection;
	public static String hostName;

	public static void clearStatics(byte guard) {
		connection = null;
		hostName = null;
	}
}
