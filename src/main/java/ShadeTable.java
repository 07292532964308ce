/**
 * Holds a static table of 256 ints, each 0 until some code fills it.
 */
public class ShadeTable {
	public static int[] values = new int[256];
}
