/**
 * Holds tt, a shared int array that stays null until allocated.
 */
public class BlockSortBuffers {
	public static int[] tt;
}
