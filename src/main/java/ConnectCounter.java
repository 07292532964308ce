/**
 * Its clearStatics body is empty, so a call to it changes nothing.
 */
public class ConnectCounter {
	public static void clearStatics(int guard) {
	}
}
