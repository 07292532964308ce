/**
 * Holds a static primaryPort; its clearStatics has an empty body and changes nothing.
 */
public class ServerPorts {
	public static int primaryPort;

	public static void clearStatics(int guard) {
	}
}
