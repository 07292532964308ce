public class WallTables {
	// Flag of a diagonal wall by rotation, as the scene stores it (Layer.addWall); the straight
	// walls' sides are ChatRoom.rotationFlags.
	public static int[] diagonalFlags = { 16, 32, 64, 128 };
}
