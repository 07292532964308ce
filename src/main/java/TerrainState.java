/**
 * Holds lightValues, a shared two-level int array that is null until assigned.
 */
public class TerrainState {
	public static int[][] lightValues;
}
