/**
 * Holds a shared int array of span starts, null until assigned.
 */
public class LookupTable {
	public static int[] spanStarts;
}
