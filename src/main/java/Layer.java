/**
 * The scene graph of the loaded region (Connection.layer, built as new Layer(4, 104, 104,
 * HeightMap.tileHeights)): per plane and tile the floor, wall, wall decoration, interactive
 * objects, ground decoration and ground items, plus the occluders and the view setup.
 */
public class Layer {
	/** Tile clicked in the 3D view, found while drawing; walkDestY is -1 when there is none. */
	public static int walkDestX;
	public static int walkDestY = -1;

	public int planes;
	public int width;
	public int length;
	public int[][][] heights;

	/** View set up by setViewport: the scales by camera angle, depth range and view size. */
	public static int[] viewScales;
	public static int viewMinDepth;
	public static int viewMaxDepth;
	public static int viewWidth;
	public static int viewHeight;

	public Layer(int planes, int width, int length, int[][][] heights) {
		this.planes = planes;
		this.width = width;
		this.length = length;
		this.heights = heights;
	}

	public static void clearStatics() {
		viewScales = null;
	}

	/** Adds an occluder (type 1, 2 or 4) on level over the box given, with its two heights. */
	public static void addFace(int level, int type, int minX, int maxX, int minZ, int maxZ, int minY, int maxY) {
		throw new UnsupportedOperationException("not written");
	}

	/** Sets up the view for the camera angles of scales, the depth range and the view size. */
	public static void setViewport(int[] scales, int minDepth, int maxDepth, int width, int height) {
		viewScales = scales;
		viewMinDepth = minDepth;
		viewMaxDepth = maxDepth;
		viewWidth = width;
		viewHeight = height;
	}

	public void addTile(int plane, int x, int z, int shape, int rotation, int textureId, int height, int heightEast,
			int heightNorthEast, int heightNorth, int colour, int colourEast, int colourNorthEast, int colourNorth,
			int colourB, int colourBEast, int colourBNorthEast, int colourBNorth, int underlay, int overlay) {
		throw new UnsupportedOperationException("not written");
	}

	public void setPlaneFlag(int plane, int x, int z, int flag) {
		throw new UnsupportedOperationException("not written");
	}

	/** Lights the scene's models and floor (light -50, -10, -50). */
	public void prepare(int lightX, int lightY, int lightZ) {
		throw new UnsupportedOperationException("not written");
	}

	/** Moves the tiles at (x, z) down one plane (a bridge). */
	public void markBridge(int x, int z) {
		throw new UnsupportedOperationException("not written");
	}

	public void addGroundDecoration(int plane, int x, int z, int height, Renderable piece, int uid, int info) {
		throw new UnsupportedOperationException("not written");
	}

	public void addObject(int plane, int x, int z, int height, int sizeX, int sizeY, Renderable piece, int flags,
			int uid, int info) {
		throw new UnsupportedOperationException("not written");
	}

	public void addWall(int plane, int x, int z, int height, Renderable primary, Renderable secondary, int flags,
			int flagsB, int uid, int info) {
		throw new UnsupportedOperationException("not written");
	}

	public void addWallDecoration(int plane, int x, int z, int height, Renderable piece, int flags, int rotation,
			int offsetX, int offsetZ, int uid, int info) {
		throw new UnsupportedOperationException("not written");
	}

	/** Adds a moving entity (player, npc, projectile, spot anim) at world position (x, y). */
	public void queueMoveFast(int plane, int x, int y, int height, int extent, Renderable entity, int rotation,
			int uid, boolean flag) {
		throw new UnsupportedOperationException("not written");
	}

	/** Adds a moving entity covering the tile box given. */
	public void queueMove(int plane, int x, int y, int height, int extent, Renderable entity, int rotation, int uid,
			int minX, int minY, int maxX, int maxY) {
		throw new UnsupportedOperationException("not written");
	}

	/** Puts the top three items of a ground item pile on tile (x, y). */
	public void queueMove(int plane, int x, int y, int height, Renderable top, int uid, Renderable second,
			Renderable third) {
		throw new UnsupportedOperationException("not written");
	}

	/** Removes the ground item pile of tile (x, y). */
	public void markBlocked(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	/** Drops the moving entities added this frame. */
	public void reset() {
		throw new UnsupportedOperationException("not written");
	}

	/** Asks the next draw for the tile under the screen point (x, y) of the view. */
	public void setPosition(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	public FormatUtil getWallObject(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	public ArgParser getWallDecoration(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	public ModelPool getInteractiveObject(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	public ChatRoom getGroundDecoration(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	/** Uid of the wall on the tile, 0 when there is none. */
	public int getObjectA(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	/** Uid of the wall decoration on the tile, 0 when there is none. */
	public int getObjectB(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	/** Uid of the first interactive object on the tile, 0 when there is none. */
	public int getObjectC(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	/** Uid of the ground decoration on the tile, 0 when there is none. */
	public int getObjectD(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	/** Info byte (type | rotation << 6) of the object uid on the tile, -1 when it is not there. */
	public int getObjectConfig(int plane, int x, int y, int uid) {
		throw new UnsupportedOperationException("not written");
	}

	public void removeA(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	public void removeB(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	public void removeC(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	public void removeD(int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}

	/** Draws the minimap colour of tile (x, y) of plane into pixels at offset (row width stride). */
	public void stampTile(int[] pixels, int offset, int stride, int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}
}
