public class SceneProjector {
	/**
	 * Projects the world point (x, y) at height above the ground there to the 3D view, as
	 * Model.renderPart projects vertices: relative to the camera (BitMath.cameraX along x,
	 * ConfigOptions.cameraY along y, LoginCache.cameraZ the height), turned by the
	 * camera's yaw (Npc.cameraYaw) then pitch (GameString.cameraPitch). The screen point goes to
	 * ProjectedEntity.projectedX and ScreenState.projectedY, both -1 when the point is off the
	 * region's inner tiles or nearer than 50 to the camera.
	 */
	public static void project(int x, int height, int y, int guard) {
		// 128 units are one tile, so 128 to 13056 keeps tiles 1 to 102. Anything in the outer
		// ring, or off the region, gets -1.
		if (x < 128 || y < 128 || x > 13056 || y > 13056) {
			ProjectedEntity.projectedX = -1;
			ScreenState.projectedY = -1;
			return;
		}
		// The ground height at this point, less the height given, in the same units as
		// LoginCache.cameraZ.
		int z = ArchiveCleaner.getTileHeight(128, y, ClientState.plane, x) - height;
		x -= BitMath.cameraX;
		z -= LoginCache.cameraZ;
		y -= ConfigOptions.cameraY;
		int pitchSin = Rasterizer3D.sinTable[GameString.cameraPitch];
		int pitchCos = Rasterizer3D.cosTable[GameString.cameraPitch];
		int yawSin = Rasterizer3D.sinTable[Npc.cameraYaw];
		int yawCos = Rasterizer3D.cosTable[Npc.cameraYaw];
		// The sine and cosine tables are scaled by 65536, so >> 16 follows each pair of products.
		int rotated = y * yawSin + x * yawCos >> 16;
		y = y * yawCos - x * yawSin >> 16;
		// The new x waits in rotated so that the y line above still uses the old x.
		x = rotated;
		rotated = z * pitchCos - y * pitchSin >> 16;
		y = z * pitchSin + y * pitchCos >> 16;
		z = rotated;
		if (y >= 50) {
			// << 9 is a focal scale of 512: a point 512 right of the camera at depth 512 lands 512
			// pixels right of centreX.
			ProjectedEntity.projectedX = Rasterizer3D.centerX + (x << 9) / y;
			ScreenState.projectedY = Rasterizer3D.centerY + (z << 9) / y;
		} else {
			ProjectedEntity.projectedX = -1;
			ScreenState.projectedY = -1;
		}
	}
}
