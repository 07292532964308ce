/**
 * Holds one shared int array, null until something assigns it.
 */
public class FrameBuffer {
	public static int[] regionIds;
}
