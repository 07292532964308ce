public class WallTables {
	// Corner of a diagonal wall by rotation, as the scene stores it (Layer.addWall): north-west,
	// north-east, south-east, south-west; the straight sides are ChatRoom.rotationFlags.
	public static int[] diagonalFlags = { 16, 32, 64, 128 };
}
