/**
 * Holds one shared remaining count; its clearStatics method does nothing.
 */
public class MapLoader {
	public static int remaining;

	public static void clearStatics(int guard) {
	}
}
