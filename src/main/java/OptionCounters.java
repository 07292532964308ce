/**
 * Holds the static int action3Count, shared program-wide and initially zero.
 */
public class OptionCounters {
	public static int action3Count;
}
