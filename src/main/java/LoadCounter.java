/**
 * The title screen's images and its set-up. Loading stage 60 loads the images (countReady), and
 * the title screen is set up when the client first enters a title state (setUpTitle).
 */
public class LoadCounter {
	public static GameString stage30Text;
	/** The title background, an image file of the binary archive. */
	public static GameString backgroundName = ActionHandler.createEncodedText("title", -80);
	/** Sprites of the title screen: the login box, a button, the two sound tabs, the flame runes. */
	public static GameString boxName = ActionHandler.createEncodedText("titlebox", -80);
	public static GameString buttonName = ActionHandler.createEncodedText("titlebutton", -80);
	public static GameString tabsName = ActionHandler.createEncodedText("titletabs", -80);
	public static GameString runesName = ActionHandler.createEncodedText("runes", -80);
	public static Sprite background;
	/** How many images countReady loads. */
	public static final int TITLE_IMAGES = 5;

	/**
	 * Returns how many of the title screen's images are ready: the background from first, the
	 * sprites from second. Each call asks for those still missing; like loading stage 80, an image
	 * loaded on this call counts on the next.
	 */
	public static int countReady(int guard, Archive first, Archive second) {
		int ready = 0;
		// Only images that were already present count. background is built only once
		// first.isLoaded reports the file, so a missing file leaves it null and uncounted.
		if (background != null)
			ready++;
		else if (first.isLoaded(backgroundName, NameConstants.emptyName, -20))
			background = new Sprite(first.getFile(backgroundName, NameConstants.emptyName, (byte) 15), GameFrame.canvas);
		if (ChatLog.cachedSprite != null)
			ready++;
		else
			ChatLog.cachedSprite = ModelBuilder.loadSprite((byte) -68, second, boxName, NameConstants.emptyName);
		if (FormatUtil.cachedSprite != null)
			ready++;
		else
			FormatUtil.cachedSprite = ModelBuilder.loadSprite((byte) -68, second, buttonName, NameConstants.emptyName);
		if (RegionLoader.tabSprites != null)
			ready++;
		else
			RegionLoader.tabSprites = TileInfo.loadSprites(second, -1, NameConstants.emptyName, tabsName);
		if (SpriteStore.flameSprites != null)
			ready++;
		else
			SpriteStore.flameSprites = ResourceCache.loadSprites(second, runesName, (byte) -83, NameConstants.emptyName);
		return ready;
	}

	/**
	 * Sets up the title screen: one frame buffer the size of the window (ModalMenu draws into it and
	 * paints it, FrameTimer.blendPalette draws the flames into it), the background behind each flame
	 * column and the flame palettes and noise. The title screen writes with the fonts of loading
	 * stage 50, which client.render passes to ModalMenu.drawScreen.
	 */
	public static void setUpTitle() {
		TileInfo.renderer = FrameTimer.createSceneRenderer(503, 0, 765, GameFrame.canvas);
		// The two blocks split the background at column 382: 382 + 383 = 765 columns in all.
		SubValidator.rasterTarget = copyBackground(0, 0, 382, 265);
		OverlayRegion.rightFlameBackground = copyBackground(382, 0, 383, 265);
		// fire from dark red through yellow to white, and the two colours the fades turn it to
		TaskQueue.paletteA = new int[256];
		// Only paletteA is allocated here. RegionLoader.paletteB and ShadeTable.values must
		// already hold at least 256 entries.
		for (int i = 0; i < 256; i++) {
			RegionLoader.paletteB[i] = ramp(i, 16, 8, 0);
			TaskQueue.paletteA[i] = ramp(i, 8, 16, 0);
			ShadeTable.values[i] = ramp(i, 8, 0, 16);
		}
		// SpriteStore.flameSprites must have been loaded by countReady first, since its first
		// entry is read here.
		SpriteLoader.createFlameNoise(SpriteStore.flameSprites[0], (byte) -107);
		Player.cachesLoaded = true;
		RedrawState.fullRedraw = true;
	}

	/** A colour of 256 steps whose channels rise one after another, in the order of the shifts. */
	public static int ramp(int i, int first, int second, int third) {
		// For example, i = 100 gives a = 255, b = 72 and c = 0; with shifts 16, 8, 0 that is
		// 0xFF4800. a saturates from i = 64 and b from i = 192, and c tops out at 190 when i =
		// 255.
		int a = Math.min(255, i * 4);
		int b = Math.min(255, Math.max(0, i - 64) * 2);
		int c = Math.min(255, Math.max(0, i - 160) * 2);
		return a << first | b << second | c << third;
	}

	/** The width x height block of the background at x, y as a sprite of its own. */
	public static Sprite copyBackground(int x, int y, int width, int height) {
		Sprite copy = new Sprite(width, height);
		// Rows and columns past the background's edge are skipped, so a block reaching beyond it
		// keeps whatever the new Sprite holds there. background must be loaded.
		for (int row = 0; row < height && y + row < background.height; row++)
			for (int column = 0; column < width && x + column < background.width; column++)
				copy.pixels[column + row * width] = background.pixels[x + column + (y + row) * background.width];
		return copy;
	}
}
