public class WallTables {
	// One wall flag per orientation (0..3), passed to Layer.addWall. The values belong to the
	// scene renderer and are not known yet.
	public static int[] diagonalFlags;
}
