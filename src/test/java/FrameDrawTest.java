import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The in-game frame's 2D parts drawn through the client's own code into their pixel buffers:
 * the chat box (GraphicDefinition.drawChatbox), the side panel (ModelPool.updateUi), an
 * interface's widgets (LocDefinition.drawWidgets), the minimap's dots (Npc.drawOnMinimap), the
 * tab rows (PromptScreen.drawTabs) and split private chat (Connection.drawSplitPrivateChat).
 * The fonts and images are made here as the loading steps would make them from the store.
 */
public class FrameDrawTest {
	static final int BACK = 0x806040;
	static final int PANEL = 0x304050;

	@BeforeAll
	static void setUp() {
		GameFrame.canvas = new Canvas();
		ChatFontNode.boldFont = boxFont();
		ChatRoom.chatFont = boxFont();
		GameString.scrollButtons = new IndexedSprite[] { box(16, 16), box(16, 16) };
		SpriteSet.backSprite = filled(479, 96, BACK);
		ConfigOptions.spriteA = filled(190, 261, PANEL);
		ArgParser.sceneRenderer = renderer(479, 96);
		ViewBuffer.buffer = renderer(190, 261);
		ItemCache.renderer = renderer(172, 156);
	}

	@Test
	public void chatBoxShowsItsBackgroundAndMessages() {
		SceneRenderable.chatMessages[0] = ActionHandler.createEncodedText("hello", -100);
		Node.chatTypes[0] = 0;
		GraphicDefinition.drawChatbox(-7);
		int[] pixels = ArgParser.sceneRenderer.pixels;
		assertEquals(BACK, pixels[479 * 5 + 200] & 0xffffff, "the chat background");
		// the newest message sits on the line with its baseline at y 70, drawn in black from x 4
		int ink = 0;
		for (int y = 60; y <= 70; y++)
			for (int x = 4; x < 40; x++)
				if ((pixels[y * 479 + x] & 0xffffff) == 0)
					ink++;
		assertTrue(ink > 20, "the message's glyphs, " + ink + " pixels");
		// the scroll bar's top button on the right
		assertEquals(0x808080, pixels[479 * 5 + 470] & 0xffffff);
	}

	@Test
	public void sidePanelShowsItsBackground() {
		LoginCache.tabDirty = false;
		ModelPool.updateUi(0);
		int[] pixels = ViewBuffer.buffer.pixels;
		int panel = 0;
		for (int i = 0; i < 190 * 261; i++)
			if ((pixels[i] & 0xffffff) == PANEL)
				panel++;
		assertEquals(190 * 261, panel);
	}

	@Test
	public void interfaceWidgetsAreDrawnWhereTheyLie() {
		Widget container = widget(0, -1, 0);
		container.width = 190;
		container.height = 261;
		Widget box = widget(1, 0, 3);
		box.x = 10;
		box.y = 20;
		box.width = 30;
		box.height = 15;
		box.filled = true;
		box.color = 0xff0000;
		Widget label = widget(2, 0, 4);
		label.x = 50;
		label.y = 60;
		label.width = 100;
		label.height = 20;
		label.fontId = 7;
		label.color = 0x00ff00;
		// "%1" is the value of the widget's first script: a constant 42
		label.text = ActionHandler.createEncodedText("n %1", -100);
		label.scripts = new int[][] { { 20, 42, 0 } };
		label.activeText = label.text;
		Widget picture = widget(3, 0, 5);
		picture.x = 120;
		picture.y = 150;
		picture.width = 8;
		picture.height = 8;
		picture.spriteId = 5;
		ResourceCache.tertiaryCache.putEntry(0, boxFont(), 7);
		CacheRoot.primaryCache.putEntry(0, filled(8, 8, 0x0000ff), 5);
		ViewBuffer.buffer.flushPixels(0);
		SpriteUtil.flushBuffers();
		Widget[] widgets = { container, box, label, picture };
		assertTrue(LocDefinition.drawWidgets(widgets, 190, -1, -1, 0, 261, 0, 0, 1, 0));
		int[] pixels = ViewBuffer.buffer.pixels;
		assertEquals(0xff0000, pixels[25 * 190 + 20] & 0xffffff, "the filled box");
		assertEquals(0, pixels[25 * 190 + 45] & 0xffffff, "nothing right of the box");
		assertEquals(0x0000ff, pixels[153 * 190 + 123] & 0xffffff, "the sprite");
		int text = 0;
		for (int y = 60; y < 80; y++)
			for (int x = 50; x < 150; x++)
				if ((pixels[y * 190 + x] & 0xffffff) == 0x00ff00)
					text++;
		assertTrue(text > 40, "the text, " + text + " pixels");
		assertEquals("n 42", text(InputState.interpolate(label, 0, label.text)));
	}

	@Test
	public void aModelWidgetSeenFromTheFrontStandsInItsMiddle() {
		Widget container = widget(0, -1, 0);
		container.width = 190;
		container.height = 261;
		Widget head = widget(1, 0, 6);
		head.x = 40;
		head.y = 100;
		head.width = 60;
		head.height = 60;
		head.modelType = 1;
		head.modelId = 1;
		head.animationId = -1;
		head.zoom = 2000;
		head.rotationX = 0;
		RuntimeExceptionWrapper.secondaryCache.putEntry(0, SceneDrawTest.box().light(64, 768, -50, -10, -50), (1L << 16) + 1);
		TimerTask.localPlayer = new Player();
		Rasterizer3D.buildPalette(0.8);
		ViewBuffer.buffer.flushPixels(0);
		SpriteUtil.flushBuffers();
		Rasterizer3D.resetBounds();
		assertTrue(LocDefinition.drawWidgets(new Widget[] { container, head }, 190, -1, -1, 0, 261, 0, 0, 1, 0));
		// the box, 160 high on its origin, stands on the middle (70, 130), 2000 away
		int[] pixels = ViewBuffer.buffer.pixels;
		assertTrue(SceneDrawTest.reddish(pixels[115 * 190 + 70]), "the box above the middle");
		assertEquals(0, pixels[140 * 190 + 70] & 0xffffff, "nothing below its foot");
		assertEquals(0, pixels[115 * 190 + 50] & 0xffffff, "nothing left of it");
	}

	@Test
	public void minimapDotsFollowTheMapAngle() {
		// every row of the round map is open from column 25 on, 146 wide
		LookupTable.spanStarts = new int[151];
		BitMath2.offsetTable = new int[151];
		java.util.Arrays.fill(BitMath2.offsetTable, 146);
		Npc.prepareMinimap((byte) 61);
		SpriteUtil.flushBuffers();
		ModelPool.cameraAngle = 0;
		ViewState.mapAngleOffset = 0;
		ArchiveCleaner.mapZoomOffset = 0;
		Sprite dot = filled(2, 2, 0xffff00);
		// 20 map pixels along worldX (east): to the right of the centre (98, 80) when the map is not turned
		Npc.drawOnMinimap(20, dot, 0, (byte) 0);
		int[] pixels = ItemCache.renderer.pixels;
		assertTrue(yellowNear(pixels, 118, 80), "right of the centre");
		// a quarter turn (the camera looking west) moves it below the centre
		SpriteUtil.flushBuffers();
		ModelPool.cameraAngle = 512;
		Npc.drawOnMinimap(20, dot, 0, (byte) 0);
		assertTrue(yellowNear(pixels, 98, 100), "below the centre");
		assertTrue(!yellowNear(pixels, 118, 80));
		// 30 map pixels along worldY (north) lie 30 above the centre; with that row closed nothing shows
		ModelPool.cameraAngle = 0;
		SpriteUtil.flushBuffers();
		Npc.drawOnMinimap(0, dot, 30, (byte) 0);
		assertTrue(yellowNear(pixels, 98, 50), "above the centre");
		SpriteUtil.flushBuffers();
		BitMath2.offsetTable[45] = 0;
		Npc.drawOnMinimap(0, dot, 30, (byte) 0);
		assertTrue(!yellowNear(pixels, 98, 50), "off the open rows");
	}

	@Test
	public void tabRowsShowTheSelectedTabsStoneAndTheIconsOfTabsWithAnInterface() {
		SoundMixer.buffer = renderer(249, 45);
		ClickTracker.buffer = renderer(269, 37);
		RenderSettings.settingsSprite = filled(249, 45, BACK);
		SpriteSet1.sprite = filled(269, 37, BACK);
		Sprite stone = filled(30, 30, 0xff0000);
		ModelPool.redstone1 = NpcObject.redstone2 = ChatSprites.chatSprite = ChatInput.inputSprite = ScrollSprites.sprite = stone;
		NpcObject.redstone1UpsideDown = BitMath.bitSprite = MusicPlayer.redstone3Mirrored = ScrollBar.scrollSprite = MenuSprites.menuSprite = stone;
		SpriteSet.sideIcons = new Sprite[13];
		java.util.Arrays.fill(SpriteSet.sideIcons, filled(10, 10, 0x00ff00));
		Packet.tabInterfaces[9] = 5;
		LoginCache.selectedTab = 9;
		PromptScreen.drawTabs();
		// tab 9 is the bottom row's third: its cell 34 x 37 from x 93 (521 - 496 + 2 * 34), the
		// 30 x 30 stone and the 10 x 10 icon centred in it
		int[] bottom = ClickTracker.buffer.pixels;
		assertEquals(0xff0000, bottom[5 * 269 + 93 + 4] & 0xffffff, "the stone behind tab 9");
		assertEquals(0x00ff00, bottom[18 * 269 + 93 + 17] & 0xffffff, "its icon");
		assertEquals(BACK, bottom[5 * 269 + 59 + 4] & 0xffffff, "no stone behind tab 8");
		assertEquals(BACK, bottom[18 * 269 + 59 + 17] & 0xffffff, "no icon on tab 8, which holds no interface");
		assertEquals(BACK, SoundMixer.buffer.pixels[13 * 249 + 5 + 3 * 34 + 4] & 0xffffff, "no stone in the top row");
		Packet.tabInterfaces[9] = -1;
		LoginCache.selectedTab = 3;
	}

	@Test
	public void splitPrivateChatDrawsPrivateMessagesInTheViewAndNotInTheChatBox() {
		SceneRenderable.chatMessages[0] = ActionHandler.createEncodedText("psst", -100);
		Node.chatTypes[0] = 3;
		ChatHistory.senders[0] = ActionHandler.createEncodedText("Eve", -100);
		GameCanvas.splitPrivateChat = 1;
		GraphicDefinition.drawChatbox(-7);
		assertEquals(0, count(ArgParser.sceneRenderer.pixels, 479, 0x800000, 60, 70), "the chat box leaves it out");
		AbstractRenderer view = renderer(512, 334);
		view.flushPixels(0);
		Connection.drawSplitPrivateChat(2);
		// the newest line, in cyan, ends at y 328
		assertTrue(count(view.pixels, 512, 0x00ffff, 318, 328) > 20, "the split drawer shows it");
		GameCanvas.splitPrivateChat = 0;
		GraphicDefinition.drawChatbox(-7);
		assertTrue(count(ArgParser.sceneRenderer.pixels, 479, 0x800000, 60, 70) > 20, "back in the chat box");
	}

	static int count(int[] pixels, int width, int colour, int fromY, int toY) {
		int found = 0;
		for (int i = fromY * width; i < toY * width; i++)
			if ((pixels[i] & 0xffffff) == colour)
				found++;
		return found;
	}

	static boolean yellowNear(int[] pixels, int x, int y) {
		for (int row = y - 2; row <= y + 2; row++)
			for (int column = x - 2; column <= x + 2; column++)
				if ((pixels[row * 172 + column] & 0xffffff) == 0xffff00)
					return true;
		return false;
	}

	static Widget widget(int index, int parent, int type) {
		Widget widget = new Widget();
		widget.id = index;
		widget.parentId = parent;
		widget.type = type;
		widget.isNewFormat = true;
		widget.itemId = -1;
		return widget;
	}

	static String text(GameString text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(0); i++)
			out.append((char) text.charAt((byte) 0, i));
		return out.toString();
	}

	static AbstractRenderer renderer(int width, int height) {
		AbstractRenderer renderer = new BufferedRenderer();
		renderer.display(height, width, null, 0);
		return renderer;
	}

	static Sprite filled(int width, int height, int colour) {
		Sprite sprite = new Sprite(width, height);
		java.util.Arrays.fill(sprite.pixels, colour);
		return sprite;
	}

	static IndexedSprite box(int width, int height) {
		IndexedSprite sprite = new IndexedSprite();
		sprite.width = sprite.fullWidth = width;
		sprite.height = sprite.fullHeight = height;
		sprite.palette = new int[] { 0, 0x808080 };
		sprite.pixels = new byte[width * height];
		java.util.Arrays.fill(sprite.pixels, (byte) 1);
		return sprite;
	}

	/** A font whose every glyph is a solid 5 x 8 block, one pixel apart. */
	static Font boxFont() {
		int[] offsetsX = new int[256];
		int[] offsetsY = new int[256];
		int[] widths = new int[256];
		int[] heights = new int[256];
		byte[][] pixels = new byte[256][];
		for (int c = 0; c < 256; c++) {
			offsetsX[c] = 1;
			widths[c] = 5;
			heights[c] = 8;
			pixels[c] = new byte[40];
			java.util.Arrays.fill(pixels[c], (byte) 1);
		}
		return new Font(offsetsX, offsetsY, widths, heights, pixels);
	}
}
