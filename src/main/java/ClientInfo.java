/**
 * Holds one shared int, clientCode, and has no logic.
 */
public class ClientInfo {

	public static int clientCode;
}
