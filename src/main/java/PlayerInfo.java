/**
 * Has only a static clearStatics method, and its body is empty.
 */
public class PlayerInfo {
	public static void clearStatics() {
	}
}
