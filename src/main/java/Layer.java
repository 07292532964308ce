/**
 * The scene graph of the loaded region (Connection.sceneMap, built as new Layer(4, 104, 104,
 * OverlayDefinition.heights)): per plane and tile the floor, wall, wall decoration, interactive
 * objects, ground decoration and ground items, plus the occluders and the view setup.
 *
 * A tile is an ActionHandler (made as new ActionHandler(plane, x, y)): actionX is the plane it is
 * drawn on (one lower after markBridge), actionBaseX its own plane, actionY and actionZ its x and
 * y; plainFloor is a floor without overlay shape, shapedFloor one with a shape; wall the wall
 * (FormatUtil), wallDecoration the wall decoration (ArgParser), groundDecoration the ground
 * decoration (ChatRoom), preloader the ground item pile (Preloader), objects the first
 * objectCount interactive objects (ModelPool); parent is the tile a bridge leaves below it; actionPriority
 * is the plane flag of setPlaneFlag.
 *
 * An interactive object (ModelPool): uid, model, plane, minX and minY its south-west tile, maxX
 * and maxY its north-east tile, height, flags and info (its info byte). A ground item pile
 * (Preloader): uid, entityA to entityC the top three items, height.
 *
 * A uid of a loc is x + (y << 7) + (id << 14) + 2^30, with bit 31 flipped for a loc that is
 * not interactive (ItemCache.addLocation); an info byte is type + (rotation << 6).
 *
 * A moving entity put into the scene for one frame (queueMove, queueMoveFast; cleared by
 * clearMovers) is a ModelPool in movers: model, uid, plane, minX, minY, maxX and maxY the tile
 * box it covers, height, worldX and worldY (128 a tile) and rotation.
 *
 * Axes: the world x (the first tile index) runs east, the world y north; draw hands them to
 * Renderable.renderPart as its x and z, the height (upwards negative) as its y. At yaw 0 the
 * camera looks north with east on the right, as the minimap image (stampTile) shows it.
 */
public class Layer {
	/** Tile clicked in the 3D view, found while drawing; walkDestY is -1 when there is none. */
	public static int walkDestX;
	/**
	 * setPosition sets this back to -1 and only a hit sets it again, so a miss leaves -1.
	 * walkDestX can keep an old value.
	 */
	public static int walkDestY = -1;
	/**
	 * A point of the 3D view asked about (setPosition): while clickPending, the next draw finds
	 * the tile of plane clickPlane whose floor covers (clickX, clickY) (view pixels, as
	 * Model.mouseX), puts it in walkDestX and walkDestY, and clears clickPending.
	 */
	public static boolean clickPending;
	public static int clickPlane;
	public static int clickX;
	public static int clickY;
	/** The tile whose floor is under the mouse (Model.mouseX, Model.mouseY) in the last draw, -1 when none or the hit test is off. */
	public static int mouseTileX = -1;
	public static int mouseTileY = -1;
	/** The drawn plane of mouseTileX and mouseTileY. */
	public static int mouseTilePlane;

	/** The camera of the draw in progress: its position and the sines and cosines of its pitch and yaw. */
	public static int cameraX;
	public static int cameraY;
	public static int cameraHeight;
	public static int pitchSin;
	public static int pitchCos;
	public static int yawSin;
	public static int yawCos;
	/** A floor's four corners (south-west, south-east, north-east, north-west) as draw projects them: screen x and y, and view x, y and depth. */
	public static int[] cornerScreenX = new int[4];
	public static int[] cornerScreenY = new int[4];
	public static int[] cornerViewX = new int[4];
	public static int[] cornerViewY = new int[4];
	public static int[] cornerDepth = new int[4];

	/** Moving entities put into the scene for the frame being drawn. */
	public ModelPool[] movers = new ModelPool[100];
	public int moverCount;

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
		// This is the only method that makes tiles; setPlaneFlag, the getters and the removers do
		// nothing on a missing tile.
		if (tiles[plane][x][y] == null)
			tiles[plane][x][y] = new ActionHandler(plane, x, y);
		return tiles[plane][x][y];
	}

	public static void clearStatics() {
		viewScales = null;
		faceCounts = null;
		faces = null;
		cornerScreenX = null;
		cornerScreenY = null;
		cornerViewX = null;
		cornerViewY = null;
		cornerDepth = null;
	}

	/** Adds an occluder (type 1, 2 or 4) on level over the box given, with its two heights. */
	public static void addFace(int level, int type, int minX, int maxX, int minZ, int maxZ, int minY, int maxY) {
		// The list starts at 16 entries and doubles whenever it is full.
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
		// Shape 0 sets plainFloor and any other shape sets shapedFloor, leaving the other field as
		// it was. A tile given both keeps both, and drawFar and stampTile then use plainFloor.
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
			tile.plainFloor = floor;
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
			tile.shapedFloor = floor;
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
					if (tile.wall != null) {
						tile.wall.primaryModel = light(tile.wall.primaryModel, lightX, lightY, lightZ);
						tile.wall.secondaryModel = light(tile.wall.secondaryModel, lightX, lightY, lightZ);
					}
					if (tile.wallDecoration != null)
						tile.wallDecoration.model = light(tile.wallDecoration.model, lightX, lightY, lightZ);
					if (tile.groundDecoration != null)
						tile.groundDecoration.model = light(tile.groundDecoration.model, lightX, lightY, lightZ);
					for (int i = 0; i < tile.objectCount; i++)
						tile.objects[i].model = light(tile.objects[i].model, lightX, lightY, lightZ);
				}
			}
		}
	}

	/** An unlit model (ModelData with its light values stored) lit from the direction given. */
	public static Renderable light(Renderable piece, int lightX, int lightY, int lightZ) {
		// Any piece that is not a ModelData, null included, comes back unchanged.
		if (!(piece instanceof ModelData))
			return piece;
		ModelData model = (ModelData) piece;
		return model.light(model.lightAmbient, model.lightContrast, lightX, lightY, lightZ);
	}

	/** Moves the tiles at (x, z) down one plane (a bridge). */
	public void markBridge(int x, int z) {
		// The plane 0 tile has to be kept before the loop overwrites it, because it becomes the
		// parent drawn beneath the moved tile.
		ActionHandler below = tiles[0][x][z];
		for (int plane = 0; plane < planes - 1; plane++) {
			ActionHandler tile = tiles[plane][x][z] = tiles[plane + 1][x][z];
			if (tile != null) {
				tile.actionX--;
				for (int i = 0; i < tile.objectCount; i++) {
					// Only an object whose south-west tile is this one drops a plane. The other
					// tiles of a larger object keep the object's plane.
					if (tile.objects[i].minX == x && tile.objects[i].minY == z)
						tile.objects[i].plane--;
				}
			}
		}
		tiles[planes - 1][x][z] = null;
		// If plane 1 had no tile, this makes a new plane 0 tile, so the tile left below always
		// gets a holder.
		getTile(0, x, z).parent = below;
	}

	public void addGroundDecoration(int plane, int x, int z, int height, Renderable piece, int uid, int info) {
		ChatRoom decoration = new ChatRoom();
		decoration.hash = uid;
		decoration.model = piece;
		decoration.info = info;
		decoration.height = height;
		getTile(plane, x, z).groundDecoration = decoration;
	}

	public void addObject(int plane, int x, int z, int height, int sizeX, int sizeY, Renderable piece, int flags,
			int uid, int info) {
		// A box that runs off the map is dropped without any sign, as is one where any of its
		// tiles is full (the second loop).
		if (x < 0 || z < 0 || x + sizeX > width || z + sizeY > length)
			return;
		// All tiles are checked before any is changed, so an object is either on every tile of its
		// box or on none.
		for (int tx = x; tx < x + sizeX; tx++) {
			for (int ty = z; ty < z + sizeY; ty++) {
				if (tiles[plane][tx][ty] != null && tiles[plane][tx][ty].objectCount == tiles[plane][tx][ty].objects.length)
					return;
			}
		}
		ModelPool object = new ModelPool();
		object.uid = uid;
		object.model = piece;
		object.plane = plane;
		object.minX = x;
		object.minY = z;
		// The box is inclusive: x 10 with sizeX 2 covers tiles 10 and 11.
		object.maxX = x + sizeX - 1;
		object.maxY = z + sizeY - 1;
		object.height = height;
		object.flags = flags;
		object.info = info;
		for (int tx = x; tx < x + sizeX; tx++) {
			for (int ty = z; ty < z + sizeY; ty++) {
				ActionHandler tile = getTile(plane, tx, ty);
				tile.objects[tile.objectCount++] = object;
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
		getTile(plane, x, z).wall = wall;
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
		getTile(plane, x, z).wallDecoration = decoration;
	}

	/**
	 * Adds a moving entity (player, npc, projectile, spot anim) at world position (x, y) for this
	 * frame, covering the tiles within extent of it. flag is not used by the draw.
	 */
	public void queueMoveFast(int plane, int x, int y, int height, int extent, Renderable entity, int rotation,
			int uid, boolean flag) {
		// Subtraction binds tighter than a shift, so x 1600 with extent 64 covers tiles (1536 >>
		// 7) 12 to (1664 >> 7) 13. The box is passed in queueMove's order: minX, maxY, maxX, minY.
		queueMove(plane, x, y, height, extent, entity, rotation, uid, x - extent >> 7, y + extent >> 7, x + extent >> 7,
				y - extent >> 7);
	}

	/**
	 * Adds a moving entity at world position (x, y) for this frame covering the tile box given (a
	 * player shown as an object passes the object's box, in the order CachedArchive.updateEntities
	 * passes it).
	 */
	public void queueMove(int plane, int x, int y, int height, int extent, Renderable entity, int rotation, int uid,
			int minX, int maxY, int maxX, int minY) {
		ModelPool mover = new ModelPool();
		mover.model = entity;
		mover.uid = uid;
		mover.plane = plane;
		mover.minX = minX;
		mover.minY = minY;
		mover.maxX = maxX;
		mover.maxY = maxY;
		mover.height = height;
		mover.worldX = x;
		mover.worldY = y;
		mover.rotation = rotation;
		// The mover list starts at 100 entries and doubles whenever it is full.
		if (moverCount == movers.length)
			movers = java.util.Arrays.copyOf(movers, moverCount * 2);
		movers[moverCount++] = mover;
	}

	/**
	 * Draws the scene into Rasterizer3D's viewport as seen from the camera at world (cameraX,
	 * cameraY) and height cameraHeight, turned by yaw then pitch (2048 a turn, Rasterizer3D's
	 * tables, in Model.renderPart's order). Plane by plane from 0 up, the tiles within 25 of the
	 * camera's tile are drawn far to near by their centre's distance along the view; a tile whose
	 * plane flag (setPlaneFlag) is above plane is left out. A tile draws the tile a bridge left
	 * below it, then its floor, ground decoration and ground items, the walls and wall
	 * decorations on its sides away from the camera, the objects and moving entities it is the
	 * nearest tile of, then the walls and wall decorations on its sides towards the camera. The
	 * floors drawn find the tile under the mouse (mouseTileX, mouseTileY) and the one asked about
	 * (clickPending: walkDestX, walkDestY).
	 */
	public void draw(int cameraX, int cameraHeight, int cameraY, int pitch, int yaw, int plane) {
		Layer.cameraX = cameraX;
		Layer.cameraY = cameraY;
		Layer.cameraHeight = cameraHeight;
		pitchSin = Rasterizer3D.sinTable[pitch];
		pitchCos = Rasterizer3D.cosTable[pitch];
		yawSin = Rasterizer3D.sinTable[yaw];
		yawCos = Rasterizer3D.cosTable[yaw];
		mouseTileX = -1;
		mouseTileY = -1;
		// The window is clamped to the map, so near an edge it holds fewer than 51 x 51 tiles.
		int minX = Math.max(0, (cameraX >> 7) - 25);
		int maxX = Math.min(width - 1, (cameraX >> 7) + 25);
		int minY = Math.max(0, (cameraY >> 7) - 25);
		int maxY = Math.min(length - 1, (cameraY >> 7) + 25);
		// the moving entities far to near, for those sharing a nearest tile
		for (int i = 1; i < moverCount; i++) {
			ModelPool mover = movers[i];
			int j = i;
			for (; j > 0 && distance(movers[j - 1].worldX, movers[j - 1].worldY) < distance(mover.worldX, mover.worldY); j--)
				movers[j] = movers[j - 1];
			movers[j] = mover;
		}
		// There is room for every tile in the window plus one key per mover, the most the mover
		// loop can add.
		int[] order = new int[(maxX - minX + 1) * (maxY - minY + 1) + moverCount];
		for (int level = 0; level < planes; level++) {
			int count = 0;
			for (int x = minX; x <= maxX; x++) {
				for (int y = minY; y <= maxY; y++) {
					if (tiles[level][x][y] != null)
						order[count++] = orderKey(x, y);
				}
			}
			// a moving entity on no tile is drawn at its nearest tile all the same
			for (int i = 0; i < moverCount; i++) {
				int x = nearestX(movers[i]);
				int y = nearestY(movers[i]);
				// Movers on an existing tile, or whose nearest tile is outside the window, need no
				// key of their own here.
				if (movers[i].plane != level || tiles[level][x][y] != null || x < minX || x > maxX || y < minY || y > maxY)
					continue;
				int j = 0;
				// A key is added only for the first mover on each empty tile, so that tile is
				// drawn only once.
				while (j < i && (movers[j].plane != level || nearestX(movers[j]) != x || nearestY(movers[j]) != y))
					j++;
				if (j == i)
					order[count++] = orderKey(x, y);
			}
			// The sort runs ascending and is read from the end, so the farthest tiles are drawn
			// first.
			java.util.Arrays.sort(order, 0, count);
			for (int i = count - 1; i >= 0; i--)
				drawTile(level, order[i] >> 7 & 0x7f, order[i] & 0x7f, plane);
		}
		// The flag is cleared only after all planes are drawn, because the floor of clickPlane may
		// come on any of them.
		clickPending = false;
	}

	/** The distance from the camera along the view (on the ground) of world point (x, y) of the draw in progress. */
	public static int distance(int x, int y) {
		// The x and y offsets from the camera are turned by the yaw, and the result is shifted
		// down by 16 bits.
		return (y - cameraY) * yawCos - (x - cameraX) * yawSin >> 16;
	}

	/** The sort key of tile (x, y) in draw: its centre's distance, then x and y. */
	public static int orderKey(int x, int y) {
		// Adding 32768 keeps the high part non-negative for distances down to -32768, so integer
		// order matches distance order. Tile (3, 5) at distance 0 gives (32768 << 14) | 384 | 5 =
		// 536871301.
		return distance((x << 7) + 64, (y << 7) + 64) + 32768 << 14 | x << 7 | y;
	}

	/** The x of the tile of an object's or moving entity's box nearest the camera (along the view). */
	public int nearestX(ModelPool object) {
		// The clamp keeps a box that hangs off the map (queueMoveFast near an edge) on a real
		// tile.
		int x = yawSin > 0 ? object.maxX : object.minX;
		return x < 0 ? 0 : x >= width ? width - 1 : x;
	}

	/** The y of the tile of an object's or moving entity's box nearest the camera (along the view). */
	public int nearestY(ModelPool object) {
		int y = yawCos > 0 ? object.minY : object.maxY;
		return y < 0 ? 0 : y >= length ? length - 1 : y;
	}

	/** Draws tile (x, y) of level and the moving entities it is the nearest tile of (draw). */
	public void drawTile(int level, int x, int y, int plane) {
		ActionHandler tile = tiles[level][x][y];
		// A tile that is missing or flagged above plane still draws the movers that have it as
		// their nearest tile.
		boolean shown = tile != null && tile.actionPriority <= plane;
		// the sides facing the camera, as the walls' side flags: west 1, north 2, east 4, south 8
		int near = 0;
		// Example: a camera west of the tile's west edge faces that west side, so the west bit (1)
		// is set.
		if (cameraX < x << 7)
			near |= 1;
		if (cameraY >= y + 1 << 7)
			near |= 2;
		if (cameraX >= x + 1 << 7)
			near |= 4;
		if (cameraY < y << 7)
			near |= 8;
		if (shown) {
			// The bridge's lower tile is drawn completely, facing walls included, before anything
			// of this tile.
			if (tile.parent != null) {
				drawFar(tile.parent, level, x, y, near);
				drawWalls(tile.parent, x, y, near, true);
			}
			drawFar(tile, level, x, y, near);
		}
		for (int i = 0; i < moverCount; i++) {
			ModelPool mover = movers[i];
			if (mover.plane == level && nearestX(mover) == x && nearestY(mover) == y)
				mover.model.renderPart(mover.rotation, pitchSin, pitchCos, yawSin, yawCos, mover.worldX - cameraX,
						mover.height - cameraHeight, mover.worldY - cameraY, mover.uid);
		}
		if (shown)
			drawWalls(tile, x, y, near, true);
	}

	/**
	 * A tile's floor (a shaped floor as a plain square of its overlay, or of its underlay where
	 * the overlay is hidden), ground decoration, ground items (the third, second and top item at
	 * the centre), walls and wall decorations on the sides not in near, and the objects it is the
	 * nearest tile of.
	 */
	public void drawFar(ActionHandler tile, int level, int x, int y, int near) {
		if (tile.plainFloor != null) {
			SettingsLoader floor = tile.plainFloor;
			drawFloor(level, x, y, floor.height, floor.heightEast, floor.heightNorthEast, floor.heightNorth, floor.colour,
					floor.colourEast, floor.colourNorthEast, floor.colourNorth, floor.textureId);
		} else if (tile.shapedFloor != null) {
			ConnectState floor = tile.shapedFloor;
			// A colourB of -2 switches the floor to its colour set without texture, and a colour
			// of 12345678 then draws no floor at all.
			if (floor.colourB != -2)
				drawFloor(level, x, y, floor.height, floor.heightEast, floor.heightNorthEast, floor.heightNorth, floor.colourB,
						floor.colourBEast, floor.colourBNorthEast, floor.colourBNorth, floor.textureId);
			else if (floor.colour != 12345678)
				drawFloor(level, x, y, floor.height, floor.heightEast, floor.heightNorthEast, floor.heightNorth, floor.colour,
						floor.colourEast, floor.colourNorthEast, floor.colourNorth, -1);
		}
		int centreX = (x << 7) + 64 - cameraX;
		int centreY = (y << 7) + 64 - cameraY;
		if (tile.groundDecoration != null && tile.groundDecoration.model != null)
			tile.groundDecoration.model.renderPart(0, pitchSin, pitchCos, yawSin, yawCos, centreX, tile.groundDecoration.height - cameraHeight,
					centreY, tile.groundDecoration.hash);
		Preloader pile = tile.preloader;
		if (pile != null) {
			// The items are drawn bottom first, so the top item is drawn last. entityA must never
			// be null.
			if (pile.entityC != null)
				pile.entityC.renderPart(0, pitchSin, pitchCos, yawSin, yawCos, centreX, pile.height - cameraHeight, centreY, pile.uid);
			if (pile.entityB != null)
				pile.entityB.renderPart(0, pitchSin, pitchCos, yawSin, yawCos, centreX, pile.height - cameraHeight, centreY, pile.uid);
			pile.entityA.renderPart(0, pitchSin, pitchCos, yawSin, yawCos, centreX, pile.height - cameraHeight, centreY, pile.uid);
		}
		drawWalls(tile, x, y, near, false);
		for (int i = 0; i < tile.objectCount; i++) {
			ModelPool object = tile.objects[i];
			if (object.model != null && nearestX(object) == x && nearestY(object) == y)
				object.model.renderPart(0, pitchSin, pitchCos, yawSin, yawCos, (object.minX + object.maxX + 1 << 6) - cameraX,
						object.height - cameraHeight, (object.minY + object.maxY + 1 << 6) - cameraY, object.uid);
		}
	}

	/**
	 * The walls and wall decoration of tile (x, y) on the sides in near (facing), or on the
	 * others; diagonal ones count as not facing. A wall decoration stands at the tile's centre
	 * moved by its offsets, turned by its rotation (a diagonal one, rotation a quarter turn count,
	 * by that and an eighth turn).
	 */
	public void drawWalls(ActionHandler tile, int x, int y, int near, boolean facing) {
		int centreX = (x << 7) + 64 - cameraX;
		int centreY = (y << 7) + 64 - cameraY;
		FormatUtil wall = tile.wall;
		if (wall != null) {
			if (wall.primaryModel != null && ((wall.flags & near) != 0) == facing)
				wall.primaryModel.renderPart(0, pitchSin, pitchCos, yawSin, yawCos, centreX, wall.height - cameraHeight, centreY, wall.hash);
			if (wall.secondaryModel != null && ((wall.flagsB & near) != 0) == facing)
				wall.secondaryModel.renderPart(0, pitchSin, pitchCos, yawSin, yawCos, centreX, wall.height - cameraHeight, centreY, wall.hash);
		}
		ArgParser decoration = tile.wallDecoration;
		if (decoration != null && decoration.model != null && ((decoration.flags & near) != 0) == facing) {
			// Example: with flags of 256 or more, a rotation of 1 gives 1 * 512 + 256 = 768.
			int rotation = decoration.flags < 256 ? decoration.rotation : decoration.rotation * 512 + 256 & 0x7ff;
			decoration.model.renderPart(rotation, pitchSin, pitchCos, yawSin, yawCos, centreX + decoration.offsetX,
					decoration.height - cameraHeight, centreY + decoration.offsetZ, decoration.hash);
		}
	}

	/**
	 * One floor square of tile (x, y) of level, its corners (south-west, south-east, north-east,
	 * north-west) at the heights and colours given: Gouraud shaded 16-bit colours, or with texture
	 * (not -1) that texture lit by the colours as lightness. A floor with a corner nearer than 50
	 * to the camera is left out.
	 */
	public void drawFloor(int level, int x, int y, int height, int heightEast, int heightNorthEast, int heightNorth, int colour,
			int colourEast, int colourNorthEast, int colourNorth, int texture) {
		for (int corner = 0; corner < 4; corner++) {
			// Corner 0 is south-west, 1 south-east, 2 north-east and 3 north-west.
			int worldX = (x + (corner == 1 || corner == 2 ? 1 : 0) << 7) - cameraX;
			int worldY = (y + (corner >= 2 ? 1 : 0) << 7) - cameraY;
			int cornerHeight = (corner == 0 ? height : corner == 1 ? heightEast : corner == 2 ? heightNorthEast : heightNorth) - cameraHeight;
			int viewX = worldY * yawSin + worldX * yawCos >> 16;
			int along = worldY * yawCos - worldX * yawSin >> 16;
			int viewY = cornerHeight * pitchCos - along * pitchSin >> 16;
			int depth = cornerHeight * pitchSin + along * pitchCos >> 16;
			// One corner that is too near drops the whole square. Corners already written stay in
			// the arrays, but nothing reads them.
			if (depth < 50)
				return;
			cornerViewX[corner] = viewX;
			cornerViewY[corner] = viewY;
			cornerDepth[corner] = depth;
			// Example: viewX 100 at depth 512 lands at centerX + 100.
			cornerScreenX[corner] = Rasterizer3D.centerX + (viewX << 9) / depth;
			cornerScreenY[corner] = Rasterizer3D.centerY + (viewY << 9) / depth;
		}
		Rasterizer3D.alpha = 0;
		// The two triangles split the square along its south-east to north-west diagonal.
		drawFloorTriangle(level, x, y, 2, 3, 1, colourNorthEast, colourNorth, colourEast, texture);
		drawFloorTriangle(level, x, y, 0, 1, 3, colour, colourEast, colourNorth, texture);
	}

	/**
	 * Floor triangle (corners a, b, c of drawFloor) when it faces the camera (wound as
	 * Model.drawFaces keeps its faces), and the hit tests of the mouse and the point asked about.
	 */
	public void drawFloorTriangle(int level, int x, int y, int a, int b, int c, int colourA, int colourB, int colourC, int texture) {
		int xA = cornerScreenX[a];
		int xB = cornerScreenX[b];
		int xC = cornerScreenX[c];
		int yA = cornerScreenY[a];
		int yB = cornerScreenY[b];
		int yC = cornerScreenY[c];
		if (area(xA, yA, xB, yB, xC, yC) <= 0)
			return;
		// Clipping is set only for x outside 0 to width; y is not tested here.
		Rasterizer3D.clipping = xA < 0 || xB < 0 || xC < 0 || xA > Rasterizer3D.width || xB > Rasterizer3D.width || xC > Rasterizer3D.width;
		if (texture == -1)
			Rasterizer3D.drawGouraudTriangle(yA, yB, yC, xA, xB, xC, colourA, colourB, colourC);
		else
			Rasterizer3D.drawTexturedTriangle(yA, yB, yC, xA, xB, xC, colourA, colourB, colourC, cornerViewX[3], cornerViewX[2],
					cornerViewX[0], cornerViewY[3], cornerViewY[2], cornerViewY[0], cornerDepth[3], cornerDepth[2], cornerDepth[0], texture);
		// A point on an edge counts as inside. Floors are drawn far to near, so the last hit, the
		// nearest floor, wins.
		if (Model.hitTestEnabled && area(Model.mouseX, Model.mouseY, xB, yB, xC, yC) >= 0 && area(xA, yA, Model.mouseX, Model.mouseY, xC, yC) >= 0
				&& area(xA, yA, xB, yB, Model.mouseX, Model.mouseY) >= 0) {
			mouseTileX = x;
			mouseTileY = y;
			mouseTilePlane = level;
		}
		if (clickPending && level == clickPlane && area(clickX, clickY, xB, yB, xC, yC) >= 0 && area(xA, yA, clickX, clickY, xC, yC) >= 0
				&& area(xA, yA, xB, yB, clickX, clickY) >= 0) {
			walkDestX = x;
			walkDestY = y;
		}
	}

	/** Twice the signed area of screen triangle (a, b, c), positive for the winding Model.drawFaces draws. */
	public static long area(int xA, int yA, int xB, int yB, int xC, int yC) {
		// Working in long keeps the products from overflowing for screen coordinates far off the
		// view.
		return (long) (xA - xB) * (yC - yB) - (long) (yA - yB) * (xC - xB);
	}

	/** Empties the list of moving entities: the start of each frame (PromptScreen.drawView). */
	public void clearMovers() {
		// The entries are set to null so that no model is still referenced after the frame.
		for (int i = 0; i < moverCount; i++)
			movers[i] = null;
		moverCount = 0;
	}

	/** Puts the top three items of a ground item pile on tile (x, y). */
	public void queueMove(int plane, int x, int y, int height, Renderable top, int uid, Renderable second,
			Renderable third) {
		Preloader pile = new Preloader();
		pile.uid = uid;
		pile.entityA = top;
		pile.entityB = second;
		pile.entityC = third;
		pile.height = height;
		getTile(plane, x, y).preloader = pile;
	}

	/** Removes the ground item pile of tile (x, y). */
	public void removeGroundItemPile(int plane, int x, int y) {
		if (tiles[plane][x][y] != null)
			tiles[plane][x][y].preloader = null;
	}

	/** Empties the scene: every tile, occluder and moving entity (logout, a new map). */
	public void reset() {
		// The occluder arrays in faces are kept; with the counts at 0, new occluders overwrite
		// them from the start.
		tiles = new ActionHandler[planes][width][length];
		faceCounts = new int[4];
		clearMovers();
	}

	/**
	 * Asks the next draw for the tile of plane under the screen point (x, y) of the view: the draw
	 * tests each floor triangle it draws (walkDestX, walkDestY), then clears clickPending.
	 */
	public void setPosition(int plane, int x, int y) {
		clickPending = true;
		clickPlane = plane;
		clickX = x;
		clickY = y;
		walkDestY = -1;
	}

	public FormatUtil getWallObject(int plane, int x, int y) {
		return tiles[plane][x][y] == null ? null : tiles[plane][x][y].wall;
	}

	public ArgParser getWallDecoration(int plane, int x, int y) {
		return tiles[plane][x][y] == null ? null : tiles[plane][x][y].wallDecoration;
	}

	public ModelPool getInteractiveObject(int plane, int x, int y) {
		ActionHandler tile = tiles[plane][x][y];
		if (tile == null)
			return null;
		for (int i = 0; i < tile.objectCount; i++) {
			ModelPool object = tile.objects[i];
			// This finds only an object whose uid has bits 29 and 30 equal to 2 and whose
			// south-west tile is this one. A larger object is therefore found only from its origin
			// tile.
			if ((object.uid >> 29 & 3) == 2 && object.minX == x && object.minY == y)
				return object;
		}
		return null;
	}

	public ChatRoom getGroundDecoration(int plane, int x, int y) {
		return tiles[plane][x][y] == null ? null : tiles[plane][x][y].groundDecoration;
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
		return object == null ? 0 : object.uid;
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
		if (tile.wall != null && tile.wall.hash == uid)
			return tile.wall.info & 0xff;
		if (tile.wallDecoration != null && tile.wallDecoration.hash == uid)
			return tile.wallDecoration.info & 0xff;
		if (tile.groundDecoration != null && tile.groundDecoration.hash == uid)
			return tile.groundDecoration.info & 0xff;
		for (int i = 0; i < tile.objectCount; i++) {
			if (tile.objects[i].uid == uid)
				return tile.objects[i].info & 0xff;
		}
		return -1;
	}

	public void removeA(int plane, int x, int y) {
		if (tiles[plane][x][y] != null)
			tiles[plane][x][y].wall = null;
	}

	public void removeB(int plane, int x, int y) {
		if (tiles[plane][x][y] != null)
			tiles[plane][x][y].wallDecoration = null;
	}

	public void removeC(int plane, int x, int y) {
		ModelPool object = getInteractiveObject(plane, x, y);
		if (object == null)
			return;
		// The object is removed from every tile of its box, and the remaining objects keep their
		// order.
		for (int tx = object.minX; tx <= object.maxX; tx++) {
			for (int ty = object.minY; ty <= object.maxY; ty++) {
				ActionHandler tile = tiles[plane][tx][ty];
				for (int i = 0; tile != null && i < tile.objectCount; i++) {
					if (tile.objects[i] == object) {
						tile.objectCount--;
						System.arraycopy(tile.objects, i + 1, tile.objects, i, tile.objectCount - i);
						tile.objects[tile.objectCount] = null;
						break;
					}
				}
			}
		}
	}

	public void removeD(int plane, int x, int y) {
		if (tiles[plane][x][y] != null)
			tiles[plane][x][y].groundDecoration = null;
	}

	/**
	 * Draws the minimap colour of tile (x, y) of plane into pixels as a 4 x 4 square from offset
	 * (row width stride): a floor's underlay colour, a shaped floor's overlay colour (its
	 * underlay's where the overlay has none). No shape masks exist, so a shaped floor is a plain
	 * square. A tile without a colour leaves the pixels as they are.
	 */
	public void stampTile(int[] pixels, int offset, int stride, int plane, int x, int y) {
		ActionHandler tile = tiles[plane][x][y];
		if (tile == null)
			return;
		int rgb = 0;
		if (tile.plainFloor != null)
			rgb = tile.plainFloor.rgb;
		else if (tile.shapedFloor != null)
			rgb = tile.shapedFloor.overlayRgb != 0 ? tile.shapedFloor.overlayRgb : tile.shapedFloor.underlayRgb;
		// A colour of 0 counts as no colour, so pure black can never be stamped.
		if (rgb == 0)
			return;
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 4; column++)
				pixels[offset + column] = rgb;
			offset += stride;
		}
	}
}
