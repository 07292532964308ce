/**
 * Holds one shared int array, counts, null until something assigns it.
 */
public class FlagHolderA {

	public static int[] counts;
}
