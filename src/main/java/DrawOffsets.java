/**
 * Holds one shared int, deferredX, and has no logic.
 */
public class DrawOffsets {
	public static int deferredX;
}
