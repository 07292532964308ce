/**
 * The scene graph of the loaded region (Connection.sceneMap, built as new Layer(4, 104, 104,
 * OverlayDefinition.heights)): per plane and tile the floor, wall, wall decoration, interactive
 * objects, ground decoration and ground items, plus the occluders and the view setup.
 *
 * A tile is an ActionHandler (made as new ActionHandler(plane, x, y)): actionX is the plane it is
 * drawn on (one lower after markBridge), actionBaseX its own plane, actionY and actionZ its x and
 * y; settings is a floor without overlay shape, connectState one with a shape; formatter the
 * wall (FormatUtil), argParser the wall decoration (ArgParser), chatRoom the ground decoration
 * (ChatRoom), preloader the ground item pile (Preloader), modelPools the first menuCount
 * interactive objects (ModelPool); parent is the tile a bridge leaves below it; actionPriority
 * is the plane flag of setPlaneFlag.
 *
 * An interactive object (ModelPool): retryState the uid, model, regionPlane its plane, regionX
 * and regionY its south-west tile, packetLength and socketState its north-east tile, bytesSent
 * its height, lastOpcode its flags and lastStatus its info byte. A ground item pile (Preloader):
 * slotIndex the uid, entityA to entityC the top three items, ticks the height.
 *
 * A uid of a loc is x + (y << 7) + (id << 14) + 2^30, with bit 31 flipped for a loc that is
 * not interactive (ItemCache.addLocation); an info byte is type + (rotation << 6).
 */
public class Layer {
	/** Tile clicked in the 3D view, found while drawing; walkDestY is -1 when there is none. */
	public static int walkDestX;
	public static int walkDestY = -1;

	public int planes;
	public int width;
	public int length;
	public int[][][] heights;
	public ActionHandler[][][] tiles;

	/** Occluders by level (addFace): faceCounts[level] of them in faces[level], each type, minX, maxX, minZ, maxZ, minY, maxY. */
	public static int[] faceCounts = new int[4];
	public static int[][][] faces = new int[4][16][];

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
		tiles = new ActionHandler[planes][width][length];
	}

	/** The tile, made when there is none yet. */
	public ActionHandler getTile(int plane, int x, int y) {
		if (tiles[plane][x][y] == null)
			tiles[plane][x][y] = new ActionHandler(plane, x, y);
		return tiles[plane][x][y];
	}

	public static void clearStatics() {
		viewScales = null;
		faceCounts = null;
		faces = null;
	}

	/** Adds an occluder (type 1, 2 or 4) on level over the box given, with its two heights. */
	public static void addFace(int level, int type, int minX, int maxX, int minZ, int maxZ, int minY, int maxY) {
		if (faceCounts[level] == faces[level].length)
			faces[level] = java.util.Arrays.copyOf(faces[level], faceCounts[level] * 2);
		faces[level][faceCounts[level]++] = new int[] { type, minX, maxX, minZ, maxZ, minY, maxY };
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
		ActionHandler tile = getTile(plane, x, z);
		if (shape == 0) {
			SettingsLoader floor = new SettingsLoader();
			floor.height = height;
			floor.heightEast = heightEast;
			floor.heightNorthEast = heightNorthEast;
			floor.heightNorth = heightNorth;
			floor.colour = colour;
			floor.colourEast = colourEast;
			floor.colourNorthEast = colourNorthEast;
			floor.colourNorth = colourNorth;
			floor.textureId = textureId;
			floor.rgb = underlay;
			tile.settings = floor;
		} else {
			ConnectState floor = new ConnectState();
			floor.shape = shape;
			floor.rotation = rotation;
			floor.textureId = textureId;
			floor.height = height;
			floor.heightEast = heightEast;
			floor.heightNorthEast = heightNorthEast;
			floor.heightNorth = heightNorth;
			floor.colour = colour;
			floor.colourEast = colourEast;
			floor.colourNorthEast = colourNorthEast;
			floor.colourNorth = colourNorth;
			floor.colourB = colourB;
			floor.colourBEast = colourBEast;
			floor.colourBNorthEast = colourBNorthEast;
			floor.colourBNorth = colourBNorth;
			floor.underlayRgb = underlay;
			floor.overlayRgb = overlay;
			tile.connectState = floor;
		}
	}

	public void setPlaneFlag(int plane, int x, int z, int flag) {
		if (tiles[plane][x][z] != null)
			tiles[plane][x][z].actionPriority = flag;
	}

	/** Lights the scene's models and floor (light -50, -10, -50). */
	public void prepare(int lightX, int lightY, int lightZ) {
		for (int plane = 0; plane < planes; plane++) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < length; y++) {
					ActionHandler tile = tiles[plane][x][y];
					if (tile == null)
						continue;
					if (tile.formatter != null) {
						tile.formatter.primaryModel = light(tile.formatter.primaryModel, lightX, lightY, lightZ);
						tile.formatter.secondaryModel = light(tile.formatter.secondaryModel, lightX, lightY, lightZ);
					}
					if (tile.argParser != null)
						tile.argParser.model = light(tile.argParser.model, lightX, lightY, lightZ);
					if (tile.chatRoom != null)
						tile.chatRoom.model = light(tile.chatRoom.model, lightX, lightY, lightZ);
					for (int i = 0; i < tile.menuCount; i++)
						tile.modelPools[i].model = light(tile.modelPools[i].model, lightX, lightY, lightZ);
				}
			}
		}
	}

	/** An unlit model (ModelData with its light values stored) lit from the direction given. */
	public static Renderable light(Renderable piece, int lightX, int lightY, int lightZ) {
		if (!(piece instanceof ModelData))
			return piece;
		ModelData model = (ModelData) piece;
		return model.light(model.lightAmbient, model.lightContrast, lightX, lightY, lightZ);
	}

	/** Moves the tiles at (x, z) down one plane (a bridge). */
	public void markBridge(int x, int z) {
		ActionHandler below = tiles[0][x][z];
		for (int plane = 0; plane < planes - 1; plane++) {
			ActionHandler tile = tiles[plane][x][z] = tiles[plane + 1][x][z];
			if (tile != null) {
				tile.actionX--;
				for (int i = 0; i < tile.menuCount; i++) {
					if (tile.modelPools[i].regionX == x && tile.modelPools[i].regionY == z)
						tile.modelPools[i].regionPlane--;
				}
			}
		}
		tiles[planes - 1][x][z] = null;
		getTile(0, x, z).parent = below;
	}

	public void addGroundDecoration(int plane, int x, int z, int height, Renderable piece, int uid, int info) {
		ChatRoom decoration = new ChatRoom();
		decoration.hash = uid;
		decoration.model = piece;
		decoration.info = info;
		decoration.height = height;
		getTile(plane, x, z).chatRoom = decoration;
	}

	public void addObject(int plane, int x, int z, int height, int sizeX, int sizeY, Renderable piece, int flags,
			int uid, int info) {
		if (x < 0 || z < 0 || x + sizeX > width || z + sizeY > length)
			return;
		for (int tx = x; tx < x + sizeX; tx++) {
			for (int ty = z; ty < z + sizeY; ty++) {
				if (tiles[plane][tx][ty] != null && tiles[plane][tx][ty].menuCount == tiles[plane][tx][ty].modelPools.length)
					return;
			}
		}
		ModelPool object = new ModelPool();
		object.retryState = uid;
		object.model = piece;
		object.regionPlane = plane;
		object.regionX = x;
		object.regionY = z;
		object.packetLength = x + sizeX - 1;
		object.socketState = z + sizeY - 1;
		object.bytesSent = height;
		object.lastOpcode = flags;
		object.lastStatus = info;
		for (int tx = x; tx < x + sizeX; tx++) {
			for (int ty = z; ty < z + sizeY; ty++) {
				ActionHandler tile = getTile(plane, tx, ty);
				tile.modelPools[tile.menuCount++] = object;
			}
		}
	}

	public void addWall(int plane, int x, int z, int height, Renderable primary, Renderable secondary, int flags,
			int flagsB, int uid, int info) {
		FormatUtil wall = new FormatUtil();
		wall.hash = uid;
		wall.primaryModel = primary;
		wall.secondaryModel = secondary;
		wall.flags = flags;
		wall.flagsB = flagsB;
		wall.info = info;
		wall.height = height;
		getTile(plane, x, z).formatter = wall;
	}

	public void addWallDecoration(int plane, int x, int z, int height, Renderable piece, int flags, int rotation,
			int offsetX, int offsetZ, int uid, int info) {
		ArgParser decoration = new ArgParser();
		decoration.hash = uid;
		decoration.model = piece;
		decoration.flags = flags;
		decoration.rotation = rotation;
		decoration.offsetX = offsetX;
		decoration.offsetZ = offsetZ;
		decoration.info = info;
		decoration.height = height;
		getTile(plane, x, z).argParser = decoration;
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
		Preloader pile = new Preloader();
		pile.slotIndex = uid;
		pile.entityA = top;
		pile.entityB = second;
		pile.entityC = third;
		pile.ticks = height;
		getTile(plane, x, y).preloader = pile;
	}

	/** Removes the ground item pile of tile (x, y). */
	public void markBlocked(int plane, int x, int y) {
		if (tiles[plane][x][y] != null)
			tiles[plane][x][y].preloader = null;
	}

	/** Empties the scene: every tile and occluder. */
	public void reset() {
		tiles = new ActionHandler[planes][width][length];
		faceCounts = new int[4];
	}

	/**
	 * Asks the next draw for the tile of plane under the screen point (x, y) of the view: the draw
	 * passes each floor triangle it draws to pickTile, then clears clickPending.
	 */
	public void setPosition(int plane, int x, int y) {
		clickPending = true;
		clickPlane = plane;
		clickX = x;
		clickY = y;
		walkDestY = -1;
	}

	/** The point setPosition asked for, while clickPending. */
	public static boolean clickPending;
	public static int clickPlane;
	public static int clickX;
	public static int clickY;

	/**
	 * One floor triangle of tile (tileX, tileY) of plane as drawn (screen points A, B, C of the
	 * view): holding the asked point, it makes the tile the walk destination. Drawn back to front,
	 * the nearest tile is the last to take it.
	 */
	public static void pickTile(int plane, int tileX, int tileY, int xA, int yA, int xB, int yB, int xC, int yC) {
		if (!clickPending || plane != clickPlane)
			return;
		int ab = (xB - xA) * (clickY - yA) - (yB - yA) * (clickX - xA);
		int bc = (xC - xB) * (clickY - yB) - (yC - yB) * (clickX - xB);
		int ca = (xA - xC) * (clickY - yC) - (yA - yC) * (clickX - xC);
		if (ab >= 0 && bc >= 0 && ca >= 0 || ab <= 0 && bc <= 0 && ca <= 0) {
			walkDestX = tileX;
			walkDestY = tileY;
		}
	}

	public FormatUtil getWallObject(int plane, int x, int y) {
		return tiles[plane][x][y] == null ? null : tiles[plane][x][y].formatter;
	}

	public ArgParser getWallDecoration(int plane, int x, int y) {
		return tiles[plane][x][y] == null ? null : tiles[plane][x][y].argParser;
	}

	public ModelPool getInteractiveObject(int plane, int x, int y) {
		ActionHandler tile = tiles[plane][x][y];
		if (tile == null)
			return null;
		for (int i = 0; i < tile.menuCount; i++) {
			ModelPool object = tile.modelPools[i];
			if ((object.retryState >> 29 & 3) == 2 && object.regionX == x && object.regionY == y)
				return object;
		}
		return null;
	}

	public ChatRoom getGroundDecoration(int plane, int x, int y) {
		return tiles[plane][x][y] == null ? null : tiles[plane][x][y].chatRoom;
	}

	/** Uid of the wall on the tile, 0 when there is none. */
	public int getObjectA(int plane, int x, int y) {
		FormatUtil wall = getWallObject(plane, x, y);
		return wall == null ? 0 : wall.hash;
	}

	/** Uid of the wall decoration on the tile, 0 when there is none. */
	public int getObjectB(int plane, int x, int y) {
		ArgParser decoration = getWallDecoration(plane, x, y);
		return decoration == null ? 0 : decoration.hash;
	}

	/** Uid of the first interactive object on the tile, 0 when there is none. */
	public int getObjectC(int plane, int x, int y) {
		ModelPool object = getInteractiveObject(plane, x, y);
		return object == null ? 0 : object.retryState;
	}

	/** Uid of the ground decoration on the tile, 0 when there is none. */
	public int getObjectD(int plane, int x, int y) {
		ChatRoom decoration = getGroundDecoration(plane, x, y);
		return decoration == null ? 0 : decoration.hash;
	}

	/** Info byte (type | rotation << 6) of the object uid on the tile, -1 when it is not there. */
	public int getObjectConfig(int plane, int x, int y, int uid) {
		ActionHandler tile = tiles[plane][x][y];
		if (tile == null)
			return -1;
		if (tile.formatter != null && tile.formatter.hash == uid)
			return tile.formatter.info & 0xff;
		if (tile.argParser != null && tile.argParser.hash == uid)
			return tile.argParser.info & 0xff;
		if (tile.chatRoom != null && tile.chatRoom.hash == uid)
			return tile.chatRoom.info & 0xff;
		for (int i = 0; i < tile.menuCount; i++) {
			if (tile.modelPools[i].retryState == uid)
				return tile.modelPools[i].lastStatus & 0xff;
		}
		return -1;
	}

	public void removeA(int plane, int x, int y) {
		if (tiles[plane][x][y] != null)
			tiles[plane][x][y].formatter = null;
	}

	public void removeB(int plane, int x, int y) {
		if (tiles[plane][x][y] != null)
			tiles[plane][x][y].argParser = null;
	}

	public void removeC(int plane, int x, int y) {
		ModelPool object = getInteractiveObject(plane, x, y);
		if (object == null)
			return;
		for (int tx = object.regionX; tx <= object.packetLength; tx++) {
			for (int ty = object.regionY; ty <= object.socketState; ty++) {
				ActionHandler tile = tiles[plane][tx][ty];
				for (int i = 0; tile != null && i < tile.menuCount; i++) {
					if (tile.modelPools[i] == object) {
						tile.menuCount--;
						System.arraycopy(tile.modelPools, i + 1, tile.modelPools, i, tile.menuCount - i);
						tile.modelPools[tile.menuCount] = null;
						break;
					}
				}
			}
		}
	}

	public void removeD(int plane, int x, int y) {
		if (tiles[plane][x][y] != null)
			tiles[plane][x][y].chatRoom = null;
	}

	/** Draws the minimap colour of tile (x, y) of plane into pixels at offset (row width stride). */
	public void stampTile(int[] pixels, int offset, int stride, int plane, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}
}
