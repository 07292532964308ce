/**
 * Holds only an empty clearStatics, which changes no state whatever guard is.
 */
public class MouseHandler {

	public static void clearStatics(int guard) {
	}
}
