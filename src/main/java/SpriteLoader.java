public class SpriteLoader {
	public static Archive soundEffectArchive;

	public static void clearStatics() {
		soundEffectArchive = null;
	}

	/** Decodes a sprite sheet as palette sprites, one per frame; null when data is null. */
	public static IndexedSprite[] decodeSprites(byte[] data, int groupId, Archive store, int guard) {
		if (data == null)
			return null;
		// This fills the shared tables and the sprite count. It must run before they are read.
		ErrorCounter.loadTables(data, 127);
		IndexedSprite[] sprites = new IndexedSprite[FrameCounter.spriteCount];
		for (int i = 0; i < FrameCounter.spriteCount; i++) {
			IndexedSprite sprite = new IndexedSprite();
			sprite.fullWidth = SpriteMetrics.maxWidth;
			sprite.fullHeight = ClientState.maxHeight;
			sprite.offsetX = SpriteLayout.offsetsX[i];
			sprite.offsetY = FogSettings.spriteOffsetsY[i];
			sprite.width = TileInfo.spriteWidths[i];
			sprite.height = ChatInput.spriteHeights[i];
			sprite.palette = ClientState.palette;
			// Each frame keeps a reference to its decoded pixel array, so these survive the table
			// clear below.
			sprite.pixels = SpriteRenderer.spritePixels[i];
			sprites[i] = sprite;
		}
		// The tables are cleared only after every frame has been taken.
		LinkedQueue2.clearState(-89);
		return sprites;
	}

	/**
	 * Makes the title flames' noise table, 128 columns by 256 rows like the flame grid: a random
	 * speckle that cools the flames as they rise (updateFlames takes a sixth of it a row,
	 * so 6 to 35 cools by 1 to 5), and the rune sprite's shape cut in at a random place.
	 */
	public static void createFlameNoise(IndexedSprite sprite, byte guard) {
		// The table is 128 * 256 = 32768 entries, one per grid cell.
		int[] noise = new int[32768];
		for (int i = 0; i < noise.length; i++)
			noise[i] = 6 + (int) (Math.random() * 30.0);
		// The max of 1 keeps the random range positive when the sprite is at least 128 wide, which
		// pins it at the left edge. For example, width 100 gives a left of 0 to 27.
		int left = (int) (Math.random() * Math.max(1, 128 - sprite.width));
		int top = (int) (Math.random() * Math.max(1, 256 - sprite.height));
		// The bounds checks clip any part of the sprite that falls past the grid's edge.
		for (int y = 0; y < sprite.height && top + y < 256; y++)
			for (int x = 0; x < sprite.width && left + x < 128; x++)
				if (sprite.pixels[x + y * sprite.width] != 0)
					noise[left + x + (top + y) * 128] += 255;
		MenuState.flameNoise = noise;
	}
}
