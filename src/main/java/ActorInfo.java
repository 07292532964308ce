/**
 * Holds no static state, so its clearStatics does nothing when called.
 */
public class ActorInfo {

	public static void clearStatics() {
	}
}
