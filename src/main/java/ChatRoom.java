public class ChatRoom {
	/** Archive 8, as the loading step hands it over; nothing reads it. */
	public static Archive configArchive;

	public static int[] arg2Table = new int[500];
	public static Font chatFont;
	public static GameString label13C;
	public static GameString label20C;
	public static GameString label25C;
	public static GameString label9C;
	public static GameString labelM1C;
	public static GameString labelM3C;
	public static GameString labelOtherC;
	public static GameString nameA = ActionHandler.createEncodedText("tabback", -94);
	public static int offsetBase;
	public static int regionBaseY;
	/** Side of a straight wall by rotation, as the scene stores it (Layer.addWall): west, north, east, south. */
	public static int[] rotationFlags = { 1, 2, 4, 8 };
	public static Font smallFont;

	public int hash;
	public Renderable model;
	/** A ground decoration of the scene (Layer.addGroundDecoration). */
	public int info;
	public int height;

	/** The component with packed id (interface << 16 | child), loading the interface if needed. */
	public static Widget getWidget(int guard, int id) {
		int group = id >> 16;
		int child = id & 0xffff;
		if (SubTable.entries[group] == null || SubTable.entries[group][child] == null) {
			if (!SubValidator.validate(0, group))
				return null;
		}
		return SubTable.entries[group][child];
	}

	/**
	 * Builds a font from the glyph tables ChatLog.loadSprite has just decoded (one glyph per
	 * entry), then drops the tables.
	 */
	public static Font createSprite(int guard) {
		Font font = new Font(SpriteLayout.offsetsX, FogSettings.fogColors, TileInfo.spriteWidths,
				ChatInput.spriteHeights, SpriteRenderer.spritePixels);
		LinkedQueue2.clearState(-89);
		return font;
	}

	public static void processChatInput(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
