/**
 * Holds effectRate, a shared table of five ints, all zero at start.
 */
public class AreaState {
	public static int[] effectRate = new int[5];
}
