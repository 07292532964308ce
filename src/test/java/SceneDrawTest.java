import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The scene drawn through the client's own code (Layer.draw, Model, Rasterizer3D) into the 3D
 * view's pixels: a patch of floor tiles and a box object (a ModelData lit as the map load lights
 * it), seen from the camera drawView puts 600 out from a point of the floor.
 */
public class SceneDrawTest {
	static final int WIDTH = 512;
	static final int HEIGHT = 334;
	/** The point the camera looks at: the centre of tile (52, 50). */
	static final int FOCUS_X = 52 * 128 + 64;
	static final int FOCUS_Y = 50 * 128 + 64;
	static final int PITCH = 256;

	int[] pixels;
	Layer layer;

	@BeforeEach
	void setUp() {
		Rasterizer3D.buildPalette(0.8);
		pixels = new int[WIDTH * HEIGHT];
		Rasterizer2D.setTarget(pixels, WIDTH, HEIGHT);
		Rasterizer3D.resetBounds();
		// Every height is zero, so the floor is flat.
		layer = new Layer(4, 104, 104, new int[4][105][105]);
		// green floor (hue 20, saturation 4, lightness 60) on tiles 40..64 each way
		for (int x = 40; x <= 64; x++)
			for (int y = 40; y <= 64; y++)
				layer.addTile(0, x, y, 0, 0, -1, 0, 0, 0, 0, 20 << 10 | 4 << 7 | 60, 20 << 10 | 4 << 7 | 60,
						20 << 10 | 4 << 7 | 60, 20 << 10 | 4 << 7 | 60, 0, 0, 0, 0, 0x3a6b22, 0);
		// These are statics that outlive a test, so each test starts with no hit testing, no hits
		// and no click waiting.
		Model.hitTestEnabled = false;
		Model.hitCount = 0;
		Layer.clickPending = false;
		Layer.walkDestY = -1;
	}

	/** A red box 96 across and 160 high standing on its origin, every side drawn from both faces. */
	static ModelData box() {
		ModelData box = new ModelData();
		box.vertexCount = 8;
		box.vertexX = new int[8];
		box.vertexY = new int[8];
		box.vertexZ = new int[8];
		for (int i = 0; i < 8; i++) {
			// Bit 0 of the index picks x, bit 1 picks y and bit 2 picks z; y is -160 at the top,
			// so the box stands up from its origin.
			box.vertexX[i] = (i & 1) == 0 ? -48 : 48;
			box.vertexY[i] = (i & 2) == 0 ? -160 : 0;
			box.vertexZ[i] = (i & 4) == 0 ? -48 : 48;
		}
		int[][] sides = { { 0, 2, 6, 4 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 2, 3, 7, 6 }, { 0, 1, 3, 2 }, { 4, 5, 7, 6 } };
		box.faceCount = 24;
		box.faceA = new int[24];
		box.faceB = new int[24];
		box.faceC = new int[24];
		box.faceColour = new short[24];
		int face = 0;
		for (int[] side : sides) {
			// Each side is two triangles, each in both windings, so it is drawn whichever face is
			// towards the camera: 6 sides * 4 = 24 faces.
			int[][] triangles = { { side[0], side[1], side[2] }, { side[0], side[2], side[3] }, { side[0], side[2], side[1] },
					{ side[0], side[3], side[2] } };
			for (int[] triangle : triangles) {
				box.faceA[face] = triangle[0];
				box.faceB[face] = triangle[1];
				box.faceC[face] = triangle[2];
				// The same packing as the floor's colour: hue 0, saturation 7, lightness 60.
				box.faceColour[face] = (short) (0 << 10 | 7 << 7 | 60);
				face++;
			}
		}
		box.lightAmbient = 64;
		box.lightContrast = 768;
		return box;
	}

	/** Draws the scene from the camera drawView puts at PITCH and yaw about the focus. */
	void draw(int yaw) {
		java.util.Arrays.fill(pixels, 0);
		// The sine and cosine tables are scaled by 65536, hence the shift by 16. This is the
		// camera's distance along the ground.
		int across = 600 * Rasterizer3D.cosTable[PITCH] >> 16;
		// The camera sits on the far side of the focus from where it looks: at yaw 0 it is south
		// of the focus, looking north.
		int cameraX = FOCUS_X + (across * Rasterizer3D.sinTable[yaw] >> 16);
		int cameraY = FOCUS_Y - (across * Rasterizer3D.cosTable[yaw] >> 16);
		int cameraHeight = -50 - (600 * Rasterizer3D.sinTable[PITCH] >> 16);
		layer.draw(cameraX, cameraHeight, cameraY, PITCH, yaw, 3);
	}

	static boolean reddish(int rgb) {
		int r = rgb >> 16 & 0xff;
		int g = rgb >> 8 & 0xff;
		int b = rgb & 0xff;
		// Red must beat both other channels twice over, so the green floor never counts.
		return r > 40 && r > 2 * g && r > 2 * b;
	}

	/** The mean screen position of the red pixels, or null when there are none. */
	int[] red() {
		long sumX = 0;
		long sumY = 0;
		int count = 0;
		for (int i = 0; i < pixels.length; i++) {
			if (reddish(pixels[i])) {
				sumX += i % WIDTH;
				sumY += i / WIDTH;
				count++;
			}
		}
		// Fewer than 50 red pixels counts as no box, so a few scattered pixels cannot stand in for
		// it.
		return count < 50 ? null : new int[] { (int) (sumX / count), (int) (sumY / count) };
	}

	@Test
	public void floorAndObjectAreDrawnWhereTheViewIs() {
		// the box two tiles east of the focus, as the map load adds and lights it
		layer.addObject(0, 54, 50, 0, 1, 1, box(), 0, 54 + (50 << 7) + (1 << 14) + (1 << 30), 10);
		layer.prepare(-50, -10, -50);
		draw(0);
		int floor = 0;
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] != 0)
				floor++;
		// More than half of the 512 * 334 pixels, that is more than 85504.
		assertTrue(floor > WIDTH * HEIGHT / 2, "the floor fills the view below the horizon: " + floor);
		assertTrue(pixels[HEIGHT / 2 * WIDTH + WIDTH / 2] != 0, "the floor at the point looked at");
		int[] at = red();
		assertTrue(at != null, "the box is drawn");
		// the camera looks north (yaw 0): east is to the right
		assertTrue(at[0] > WIDTH / 2 + 40, "east of the focus is right of the centre: " + at[0]);
		// a quarter turn puts the camera east of the focus looking west: the box comes nearer, below the centre
		draw(512);
		at = red();
		assertTrue(at != null && Math.abs(at[0] - WIDTH / 2) < 20 && at[1] > HEIGHT / 2 + 20, "nearer, below the centre");
	}

	@Test
	public void movingEntitiesAreDrawnForOneFrame() {
		Model figure = box().light(64, 768, -50, -10, -50);
		// north of the focus: straight ahead, above the centre
		layer.queueMoveFast(0, FOCUS_X, FOCUS_Y + 256, 0, 60, figure, 0, -1, false);
		draw(0);
		int[] at = red();
		assertTrue(at != null && Math.abs(at[0] - WIDTH / 2) < 20 && at[1] < HEIGHT / 2, "ahead of the focus");
		layer.clearMovers();
		draw(0);
		assertEquals(null, red(), "gone once the frame's entities are cleared");
	}

	@Test
	public void projectileIsDrawnOnItsWay() {
		// graphic 40: the box, lit and in the model cache already
		GraphicDefinition graphic = new GraphicDefinition();
		graphic.cacheKey = 40;
		DefinitionCache.widgets.putEntry(0, graphic, 40);
		Caches.modelCache.putEntry(0, box().light(64, 768, -50, -10, -50), 40);
		Connection.sceneMap = layer;
		FrameCounter.gameCycle = 100;
		client.ticksSinceDraw = 1;
		// from the focus to two tiles north of it, 80 up, arriving at cycle 200
		Projectile projectile = new Projectile(40, 0, FOCUS_X, FOCUS_Y, -80, 100, 200, 0, 0, 0, 0);
		projectile.moveTo(FOCUS_Y + 256, -80, FOCUS_X, 100, (byte) 0);
		SceneData.projectiles.addLast(projectile, 7);
		Preloader.updateProjectiles((byte) -30);
		// It is taken off the shared list once it has been updated, so no later test meets it. The
		// draw below must still show it.
		projectile.unlink(13);
		draw(0);
		int[] at = red();
		assertTrue(at != null && Math.abs(at[0] - WIDTH / 2) < 20, "ahead of the camera: " + java.util.Arrays.toString(at));
	}

	@Test
	public void anActionPlayedWhileWalkingLeavesTheMaskedTransformsToTheWalk() {
		// a skeleton of two translations, of label 0 (the box's top) and of label 1 (its foot);
		// frame 0, the action's, moves both 100 along x; frame 1, the walk's, the foot 50 along z
		byte[] skeleton = { 2, 1, 1, 0, 1, 1, 1 };
		byte[] action = { 0, 0, 2, 0, 0, 100, 0, 0, 0, 0, 1, 0, 100, 0, 0, 0, 0 };
		byte[] walk = { 0, 0, 1, 1, 0, 0, 0, 0, 0, 50 };
		Archive frames = new Archive(false, false) {
			@Override
			public void requestFile(byte guard, int group) {
			}

			@Override
			public int getFileCount(byte guard, int group) {
				return 2;
			}

			@Override
			public int[] getFileIds(byte guard, int group) {
				return new int[] { 0, 1 };
			}

			@Override
			public byte[] getFile(int guard, int group, int file) {
				return file == 0 ? action : walk;
			}

			@Override
			public byte[] getFile(int file, int group, boolean keep) {
				return skeleton;
			}
		};
		ToolTip.objectCache.putEntry(0, new GameLogic(frames, frames, 77, false), 77);
		int[] ids = { 901, 902 };
		for (int frame = 0; frame < 2; frame++) {
			Sequence sequence = new Sequence();
			// The high bits select the frame set stored under 77; the low 16 bits select the frame
			// within it.
			sequence.frameIds = new int[] { 77 << 16 | frame };
			sequence.frameDurations = new int[] { 10 };
			// the action leaves transform 1 to the walk
			if (frame == 0)
				sequence.mask = new int[] { 1, 9999999 };
			Sequence.cache.putEntry(0, sequence, ids[frame]);
		}
		Player player = new Player();
		player.appearance = new ScrollBar();
		player.appearance.update(-1, new int[5], false, 0, new int[12]);
		ModelData labelled = box();
		// The top vertices (index bit 1 clear, y -160) get label 0 and the foot vertices get label
		// 1.
		labelled.vertexLabel = new int[] { 0, 0, 1, 1, 0, 0, 1, 1 };
		Model look = labelled.light(64, 768, -50, -10, -50);
		ScrollBar.models.putEntry(0, look, player.appearance.lookKey);
		player.spotAnimationId = -1;
		player.animationId = 901;
		player.movementAnimationId = 902;
		Model posed = player.getModel(64);
		// Vertex 0 is a top corner at x -48.
		assertEquals(-48 + 100, posed.vertexX[0], "the top goes with the action");
		assertEquals(-48, posed.vertexX[2], "the foot does not");
		assertEquals(-48 + 50, posed.vertexZ[2], "the foot goes with the walk");
	}

	@Test
	public void tileUnderTheMouseAndTheClickedTileAreFound() {
		layer.addObject(0, 52, 52, 0, 1, 1, box(), 0, 52 + (52 << 7) + (1 << 14) + (1 << 30), 10);
		layer.prepare(-50, -10, -50);
		Model.hitTestEnabled = true;
		Model.mouseX = WIDTH / 2;
		// Five pixels below the centre still falls inside the focus tile (52, 50).
		Model.mouseY = HEIGHT / 2 + 5;
		Layer.clickPending = true;
		Layer.clickPlane = 0;
		// a tile's width to the right of the point looked at
		Layer.clickX = WIDTH / 2 + 110;
		Layer.clickY = HEIGHT / 2 + 5;
		draw(0);
		assertEquals(52, Layer.mouseTileX);
		assertEquals(50, Layer.mouseTileY);
		assertEquals(53, Layer.walkDestX);
		assertEquals(50, Layer.walkDestY);
		assertTrue(!Layer.clickPending, "the point asked about is answered once");
		// the box, two tiles ahead, is under a point above the centre: its uid is recorded
		Model.hitCount = 0;
		int[] at = red();
		Model.mouseX = at[0];
		Model.mouseY = at[1];
		draw(0);
		assertTrue(Model.hitCount > 0 && Model.hitFaces[0] == 52 + (52 << 7) + (1 << 14) + (1 << 30), "the box's uid");
	}

	@Test
	public void aTranslucentSpanBlendsEachPixelWithTheOneUnderIt() {
		// spans of the last two rows over black, white under the end of the first block and under
		// the last pixel (of the view's buffer, in the last row)
		for (int row = HEIGHT - 2; row < HEIGHT; row++) {
			int start = row * WIDTH;
			pixels[start + WIDTH - 4] = 0xffffff;
			pixels[start + WIDTH - 1] = 0xffffff;
			// Translucency is a static. It is set only around the span and put back to 0
			// afterwards, so later fills stay opaque.
			Rasterizer3D.alpha = 128;
			if (row == HEIGHT - 2)
				Rasterizer3D.fillGouraudSpan(pixels, start, 0, 0, WIDTH - 7, WIDTH, 1000 << 8, 1000 << 8);
			else
				Rasterizer3D.fillSolidSpan(pixels, start, 0xff0000, 0, WIDTH - 7, WIDTH);
			Rasterizer3D.alpha = 0;
			int overBlack = pixels[start + WIDTH - 7];
			// Each pixel blends only with what lay under it. A value carried over from a white
			// neighbour would break these equalities.
			assertEquals(overBlack, pixels[start + WIDTH - 5], "in a block, next to white");
			assertEquals(overBlack, pixels[start + WIDTH - 2], "in the tail, next to white");
			assertTrue(pixels[start + WIDTH - 4] != overBlack);
			assertEquals(pixels[start + WIDTH - 4], pixels[start + WIDTH - 1]);
		}
	}

	@Test
	public void aSmallTextureScrolledAfterALargeOneKeepsItsSize() {
		// animation type 3 scrolls whole rows, one row a step at speed 1
		byte[] definition = { 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 3, 1 };
		Texture large = new Texture(new Buffer(definition));
		large.pixels = new int[4 * 128 * 128];
		large.scroll(1);
		Texture small = new Texture(new Buffer(definition));
		small.pixels = new int[4 * 64 * 64];
		for (int i = 0; i < small.pixels.length; i++)
			small.pixels[i] = i / 64;
		small.scroll(1);
		small.scroll(1);
		assertEquals(4 * 64 * 64, small.pixels.length);
		assertEquals(2, small.pixels[0], "two rows on");
	}

	@Test
	public void minimapTileIsTheFloorsColour() {
		int[] image = new int[512 * 512];
		// Each tile stamps a 4 x 4 block. The row 103 - y puts north at the top of the image.
		layer.stampTile(image, 24624 + 4 * 52 + 2048 * (103 - 50), 512, 0, 52, 50);
		int at = 24624 + 4 * 52 + 2048 * (103 - 50);
		assertEquals(0x3a6b22, image[at]);
		assertEquals(0x3a6b22, image[at + 3 + 3 * 512]);
		// Only tile (52, 50) was stamped, so the next block is still empty.
		assertEquals(0, image[at + 4]);
		layer.stampTile(image, 0, 512, 0, 10, 10);
		// Tile (10, 10) lies outside the floor laid on tiles 40..64.
		assertEquals(0, image[0], "no tile there");
	}
}
