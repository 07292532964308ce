/**
 * Holds labelIndices, a shared table of 100 ints, all zero at start.
 */
public class BitBuffer {
	public static int[] labelIndices = new int[100];
}
