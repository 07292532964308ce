import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The region load through the client's own code: the static region packet
 * (CachedArchive.requestLoadRegionData), the state-25 tick (TileMap.processLoading) and the
 * scene it builds, from region files made here in the formats the client's decoders read. The
 * start chunk (400, 400) makes the client ask for regions 49 and 50 on each axis; the store
 * holds only region (50, 50), whose tiles are scene tiles 48 to 103.
 */
public class RegionLoadTest {
	static final int TERRAIN = 3;
	static final int LOCS = 4;

	/** An archive whose groups are all here: group id to its files by id. */
	static CachedArchive archive(Map<Integer, byte[][]> groups, Map<Integer, GameString> names) {
		CachedArchive archive = new CachedArchive(null, null, 0, false, false, false) {
			@Override
			public void requestFile(byte tag, int index) {
			}
		};
		int capacity = 0;
		for (int group : groups.keySet())
			capacity = Math.max(capacity, group + 1);
		archive.entries = new Object[capacity];
		archive.files = new Object[capacity][];
		archive.groupFileCounts = new int[capacity];
		archive.fileIds = new int[capacity][];
		archive.fileCapacities = new int[capacity];
		archive.groupNameHashes = new int[capacity];
		archive.groupIds = new int[groups.size()];
		int n = 0;
		for (Map.Entry<Integer, byte[][]> group : groups.entrySet()) {
			int id = group.getKey();
			byte[][] files = group.getValue();
			archive.groupIds[n++] = id;
			archive.files[id] = files.clone();
			archive.groupFileCounts[id] = files.length;
			archive.fileCapacities[id] = files.length;
			archive.fileIds[id] = new int[files.length];
			for (int file = 0; file < files.length; file++)
				archive.fileIds[id][file] = file;
			archive.groupNameHashes[id] = names.containsKey(id) ? Archive.hashName(names.get(id)) : -1;
		}
		return archive;
	}

	/** A region file name as the client builds it: prefix, region x, separator, region y. */
	static GameString name(GameString prefix, int x, int y) {
		return TileMap.concat(new GameString[] { prefix, FormatUtil.fromInt(x, 2218), TileCache.emptyLabel, FormatUtil.fromInt(y, 2218) }, (byte) 0);
	}

	static void smart(ByteArrayOutputStream out, int value) {
		if (value < 128) {
			out.write(value);
		} else {
			out.write(value + 32768 >> 8);
			out.write(value);
		}
	}

	/**
	 * Region (50, 50)'s terrain: on level 0 every tile has underlay 0 and height -16, tile (5, 5)
	 * also overlay 0 (shape 0), tile (30, 30) the blocked flag; the levels above are empty.
	 */
	static byte[] terrain() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int level = 0; level < 4; level++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					if (level == 0) {
						out.write(new byte[] { 1, -1, -16, 2, 0 }, 0, 5);
						if (x == 5 && y == 5)
							out.write(new byte[] { 3, 0, 0, 0 }, 0, 4);
						if (x == 30 && y == 30)
							out.write(new byte[] { 4, 1 }, 0, 2);
					}
					out.write(0);
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Region (50, 50)'s locs, on level 0: loc 0 a wall (type 0, rotation 1) at (10, 10), loc 1 a
	 * ground decoration at (12, 12), loc 2 a 2 x 1 object at (20, 20), loc 3 a wall decoration
	 * (type 4, rotation 1) at (10, 10).
	 */
	static byte[] locs() {
		int[][] placed = { { 10, 10, 0 << 2 | 1 }, { 12, 12, 22 << 2 }, { 20, 20, 10 << 2 }, { 10, 10, 4 << 2 | 1 } };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int id = 0; id < placed.length; id++) {
			smart(out, 1);
			smart(out, (placed[id][0] << 6 | placed[id][1]) + 1);
			out.write(placed[id][2]);
			smart(out, 0);
		}
		smart(out, 0);
		return out.toByteArray();
	}

	@BeforeEach
	void setUp() {
		Map<Integer, byte[][]> maps = new TreeMap<>();
		maps.put(TERRAIN, new byte[][] { terrain() });
		maps.put(LOCS, new byte[][] { locs() });
		Map<Integer, GameString> names = new TreeMap<>();
		names.put(TERRAIN, name(SceneManager.shortNotice, 50, 50));
		names.put(LOCS, name(ModelBuilder.lLabel, 50, 50));
		client.mapArchive = archive(maps, names);
		// loc 2: size 2 (opcode 14) and one morph target (77), so it is placed as an AnimatedObject
		byte[] object = { 14, 2, 77, -1, -1, 0, 0, 0, -1, -1, 0 };
		ChatLog.archive = archive(Map.of(6, new byte[][] { { 0 }, { 0 }, object, { 0 } }), Map.of());
		ArchiveRegistry.configArchive = archive(Map.of(1, new byte[][] { { 1, 0, -1, 0, 0 } }), Map.of());
		ArchiveHolder.archive = archive(Map.of(4, new byte[][] { { 1, -1, 0, 0, 0 } }), Map.of());
		Connection.sceneMap = new Layer(4, 104, 104, OverlayDefinition.heights);
		for (int plane = 0; plane < 4; plane++)
			PortSelector.tileInfos[plane] = new TileInfo(104, 104);
		TimerTask.localPlayer = new Player();
		// the loading box, drawn into a view of its own
		GameFrame.canvas = new Canvas();
		BufferHolder.buffer = new AbstractRenderer() {
			{
				pixels = new int[512 * 334];
				width = 512;
				height = 334;
			}

			@Override
			public void display(int pixelLength, int pixelOffset, Component component, int flag) {
			}

			@Override
			public void paint(Graphics graphics, int x, int y, byte mode) {
			}
		};
		int[] size = new int[256];
		java.util.Arrays.fill(size, 4);
		ChatFontNode.boldFont = new Font(new int[256], new int[256], size, size, new byte[256][16]);
	}

	/** The static region packet for chunk (400, 400), local tile (60, 60), plane 0. */
	static void regionPacket() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int[] before = { 60, 400 };
		for (int value : before) {
			body.write(value >> 8);
			body.write(value + 128);
		}
		body.write(new byte[4 * 16], 0, 64);
		int[] after = { 400, 60 };
		for (int value : after) {
			body.write(value >> 8);
			body.write(value + 128);
		}
		body.write(128);
		GameString.inBuffer.position = 0;
		System.arraycopy(body.toByteArray(), 0, GameString.inBuffer.payload, 0, body.size());
		ClientState.packetSize = body.size();
	}

	@Test
	void theRegionPacketLoadsTheRegionIntoTheScene() {
		RegionState.flagValue = false;
		regionPacket();
		CachedArchive.requestLoadRegionData(false, -2);
		assertEquals(25, GameState.gameState);
		assertEquals(3152, ModelBuilder.regionBaseX);
		TileMap.processLoading(16445);
		assertEquals(30, GameState.gameState, "all files and models are here: the game starts");

		Layer scene = Connection.sceneMap;
		// floors: underlay everywhere in the region, the overlay at (53, 53), 16 up
		assertNotNull(scene.tiles[0][60][60].plainFloor);
		assertNull(scene.tiles[0][60][60].shapedFloor);
		assertEquals(1, scene.tiles[0][53][53].shapedFloor.shape);
		assertEquals(-16, scene.tiles[0][60][60].plainFloor.height);
		assertEquals(-16 - 240, OverlayDefinition.heights[1][60][60]);
		// the blocked flag of (78, 78) and the area of the missing regions, left blocked
		assertTrue((PortSelector.tileInfos[0].flags[78][78] & 0x200000) != 0);
		assertEquals(0, PortSelector.tileInfos[0].flags[60][60] & 0x1000000);
		assertTrue((PortSelector.tileInfos[0].flags[20][20] & 0x1000000) != 0);
		assertNull(scene.tiles[0][20][20]);

		// wall and wall decoration at (58, 58); not interactive, so bit 31 of the uid is set
		int wall = scene.getObjectA(0, 58, 58);
		assertEquals(58 + (58 << 7) + (0 << 14) + (1 << 30) + (1 << 31), wall);
		assertEquals(1 << 6, scene.getObjectConfig(0, 58, 58, wall), "type 0, rotation 1");
		assertTrue((PortSelector.tileInfos[0].flags[58][58] & 2) != 0, "the wall's north side blocks");
		assertEquals(3, scene.getObjectB(0, 58, 58) >> 14 & 0x7fff);
		assertEquals(1, scene.getObjectD(0, 60, 60) >> 14 & 0x7fff);
		// the 2 x 1 object at (68, 68) covers (69, 68) too
		int object = scene.getObjectC(0, 68, 68);
		assertEquals(2, object >> 14 & 0x7fff);
		assertSame(scene.tiles[0][68][68].objects[0], scene.tiles[0][69][68].objects[0]);
		assertTrue(scene.tiles[0][68][68].objects[0].model instanceof AnimatedObject);
		assertEquals(0, scene.getObjectC(0, 68, 69));

		// a zone update removes the wall through the same scene: the tile and its collision clear
		ModalMenu.processSceneLocation(0, 0, -1, 0, 0, 58, 58, -20);
		assertEquals(0, scene.getObjectA(0, 58, 58));
		assertEquals(0, PortSelector.tileInfos[0].flags[58][58] & 2);
	}

	@Test
	void anObjectDecodedWithItsDefaultsResolvesThemFromWhatWasRead() {
		// opcode 5: one model (7) without variant keys; opcode 17: clip type 0; then the end
		LocDefinition definition = new LocDefinition();
		definition.readOpcodes(false, new Buffer(new byte[] { 5, 1, 0, 7, 17, 0 }));
		assertEquals(1, definition.interactType, "it has a model: interactive");
		assertEquals(0, definition.boundingSize, "clip type 0 gives no bounds");
	}

	@Test
	void aDynamicRegionTurnsItsChunksIntoPlace() {
		// chunk (6, 6) of plane 0 is chunk (401, 401) of plane 0 turned once: region (50, 50)'s
		// tiles 8 to 15 on each axis
		RegionState.flagValue = true;
		for (int plane = 0; plane < 4; plane++)
			for (int x = 0; x < 13; x++)
				java.util.Arrays.fill(RegionChunks.tileFlags[plane][x], -1);
		RegionChunks.tileFlags[0][6][6] = 401 << 14 | 401 << 3 | 1 << 1;
		FrameBuffer.regionIds = new int[] { 50 << 8 | 50 };
		MapIndex.mapIds = new int[] { TERRAIN };
		LandscapeData.landscapeIds = new int[] { LOCS };
		FileStore.mapData = new byte[1][];
		TerrainData.landscapeData = new byte[1][];
		ModelBuilder.regionBaseX = 3152;
		ChatRoom.regionBaseY = 3152;
		GameState.gameState = 25;
		TileMap.processLoading(16445);
		assertEquals(30, GameState.gameState);
		// the wall at region tile (10, 10) is at (2, 2) of the chunk; turned: (5, 2), rotation 2
		Layer scene = Connection.sceneMap;
		int wall = scene.getObjectA(0, 48 + 5, 48 + 2);
		assertEquals(0, wall >> 14 & 0x7fff);
		assertEquals(2 << 6, scene.getObjectConfig(0, 53, 50, wall));
		assertNotNull(scene.tiles[0][53][50].plainFloor);
		assertNull(scene.tiles[0][60][60]);
	}
}
