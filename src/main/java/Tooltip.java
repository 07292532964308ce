/**
 * Holds one static int counter, zero until something changes it.
 */
public class Tooltip {
	public static int tipCount;
}
