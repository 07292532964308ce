public class Npc extends Actor {

	public static int action4Count;
	public static int cameraYaw;
	public static GameString effectPrefix1;
	public static GameString effectPrefix1Alt;
	public static int listChangeCount;
	public static GameString locUseSeparator;
	public static int lookHeight;
	// Local npc list: slots into CacheableNode.npcs, which holds 32768 entries.
	public static int[] npcIndices = new int[32768];

	public NpcDefinition definition;

	/** Starts the chat box's draw: its buffer (479 x 96, shown at 17, 357) becomes the target. */
	public static void beginChatboxDraw(byte check) {
		ArgParser.sceneRenderer.flushPixels(-44);
	}

	/** Starts the minimap's draw: its buffer (172 x 156, shown at 550, 4) becomes the target. */
	public static void prepareMinimap(byte check) {
		ItemCache.renderer.flushPixels(-44);
	}

	/**
	 * Draws sprite centred on the minimap at the offset (x, y) from the local player, in map
	 * pixels (4 a tile; x along worldX, y along worldY), turned and scaled as
	 * GameLogic.drawMinimap turns and scales the map image: worldY runs along the image's columns
	 * and worldX up its rows, about the map's centre (98, 80). A point off the round map area
	 * (the rows and spans DrawQueue.loadInterfaceGraphics measured from the map mask) is skipped.
	 */
	public static void drawOnMinimap(int x, Sprite sprite, int y, byte check) {
		int angle = 2047 & ViewState.mapAngleOffset + ModelPool.sessionFlags;
		int zoom = 256 + ArchiveCleaner.mapZoomOffset;
		int sin = Rasterizer3D.sinTable[angle] * 256 / zoom;
		int cos = Rasterizer3D.cosTable[angle] * 256 / zoom;
		int screenX = 98 + (y * cos + x * sin >> 16);
		int screenY = 80 + (y * sin - x * cos >> 16);
		int row = screenY - 5;
		if (row < 0 || row >= LookupTable.spanStarts.length)
			return;
		int column = screenX - 25;
		if (column < LookupTable.spanStarts[row] || column >= LookupTable.spanStarts[row] + BitMath2.offsetTable[row])
			return;
		sprite.draw(screenX - sprite.fullWidth / 2, screenY - sprite.fullHeight / 2);
	}

	@Override
	public Model getChild(int i) {
		throw new UnsupportedOperationException("not written");
	}

	/**
	 * An npc is reported once its definition is known.
	 */
	@Override
	public boolean isMoving(int i) {
		return definition != null;
	}
}
