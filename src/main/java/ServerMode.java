/**
 * Holds a static int, modeWhere; its clearStatics takes a byte and does nothing.
 */
public class ServerMode {
	public static int modeWhere;

	public static void clearStatics(byte guard) {
	}
}
