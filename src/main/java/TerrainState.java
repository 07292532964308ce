public class TerrainState {
	public static int[][] lightValues;
	public static AbstractRenderer surface;
}
