/**
 * Holds one shared int, pendingFlush, which starts at zero.
 */
public class FlushState {

	public static int pendingFlush;
}
