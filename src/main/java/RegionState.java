/**
 * Shares one static boolean flag and one static int flag, both default.
 */
public class RegionState {
	public static boolean flagValue;
	public static int regionFlag;
}
