import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The right-click menu of a creature under the mouse, built by the tick's look at what is under
 * the mouse (ModelPool.updateHover, SceneManager.addSceneMenuOptions, NpcMenu.addNpcOptions) from a
 * creature definition the client decodes, and its top option run by the menu dispatcher; the
 * tick's focus packet.
 */
public class MenuTest {
	static final int[] SEEDS = { 5, 6, 7, 8 };
	PacketBuffer serverCipher;

	@BeforeEach
	void setUp() {
		Network.outBuffer = new PacketBuffer(5000);
		Network.outBuffer.seedCipher(SEEDS.clone(), 0);
		serverCipher = new PacketBuffer(5000);
		serverCipher.seedCipher(SEEDS.clone(), 0);
		ClientState.plane = 0;
		// Only tiles 1 to 102 are cleared. The border keeps the flags TileInfo gives it.
		PortSelector.tileInfos[0] = new TileInfo(104, 104);
		for (int x = 1; x < 103; x++)
			for (int y = 1; y < 103; y++)
				PortSelector.tileInfos[0].flags[x][y] = 0;
		ModelBuilder.regionBaseX = 3200;
		ChatRoom.regionBaseY = 3100;
		TimerTask.localPlayer = new Player();
		TimerTask.localPlayer.tileX[0] = 50;
		TimerTask.localPlayer.tileY[0] = 50;
		// creature 7: named, option 0 and option 2
		byte[] definition = { 12, 'I', 'm', 'p', 0, 30, 'T', 'a', 'l', 'k', 0, 32, 'P', 'o', 'k', 'e', 0, 0 };
		ChatLog.store = new CachedArchive(null, null, 0, false, false, false) {
			@Override
			public byte[] getFile(int guard, int group, int file) {
				return group == 9 && file == 7 ? definition : null;
			}
		};
		Npc npc = new Npc();
		// Decoded from the bytes the store returns for group 9, file 7.
		npc.definition = ArchiveCleaner.getNpcDefinition(0, 7);
		npc.tileX[0] = 53;
		npc.tileY[0] = 50;
		// World coordinates are the centre of tile (53, 50).
		npc.worldX = 53 * 128 + 64;
		npc.worldY = 50 * 128 + 64;
		CacheableNode.npcs[5] = npc;
		// the last frame found creature 5 (type 1) under the mouse, in the 3D view
		Model.hitCount = 1;
		// The hit is type 1 at bit 29, with the creature index 5 from bit 14.
		Model.hitFaces[0] = (1 << 29) + (5 << 14);
		ArgParser.mouseX = 200;
		MouseState.mouseY = 150;
		UiState.menuOpen = false;
	}

	static String text(GameString text) {
		return new String(text.bytes, 0, text.length);
	}

	@Test
	void aCreatureListsItsOptionsAndTheTopOneIsSent() {
		ModelPool.updateHover((byte) -128);
		assertEquals(5, MenuState.optionCount);
		// from the bottom: cancel and examine (1000 and up), walk here, then the creature's
		// options with its first on top
		int[] opcodes = { 1003, 1004, 21, 33, 53 };
		for (int index = 0; index < opcodes.length; index++)
			assertEquals(opcodes[index], OptionTypes.optionTypes[index]);
		assertEquals("Talk Imp", text(ConfigOptions.optionTexts[4]));
		assertEquals("Poke Imp", text(ConfigOptions.optionTexts[3]));
		assertEquals(5, PortSelector.slotTable[4], "the option carries the creature's index");

		// The top option is the last index.
		ActionHandler.dispatchMenuAction(MenuState.optionCount - 1, -128);
		// the walk to the tile next to the creature (opcode 98, one point: 52, 50), then the
		// option (opcode 177, the index as a little-endian short)
		byte[] expected = { (byte) (98 + serverCipher.nextCipherValue()), 4, (byte) (3252 >> 8), (byte) 3252,
				(byte) (3150 >> 8), (byte) 3150, (byte) (177 + serverCipher.nextCipherValue()), 5, 0 };
		// Only the bytes written so far are compared.
		byte[] sent = new byte[Network.outBuffer.position];
		System.arraycopy(Network.outBuffer.payload, 0, sent, 0, sent.length);
		assertArrayEquals(expected, sent);
	}

	/** The window's focus, as the key handler hears of it, goes to the server once per change (76). */
	@Test
	void aFocusChangeIsSentOnce() {
		GameState.gameState = 30;
		MouseTracker.recorder = new MusicPlayer();
		Connection.minimapPlane = ClientState.plane; // the region's objects are built
		KeyHandler keys = new KeyHandler();
		java.awt.Canvas canvas = new java.awt.Canvas();
		keys.focusGained(new java.awt.event.FocusEvent(canvas, java.awt.event.FocusEvent.FOCUS_GAINED));
		// Two ticks after one focus gain still send only one 76.
		GameLogic.processGameTick(0);
		GameLogic.processGameTick(0);
		keys.focusLost(new java.awt.event.FocusEvent(canvas, java.awt.event.FocusEvent.FOCUS_LOST));
		GameLogic.processGameTick(0);
		// The flag is 1 for gained and 0 for lost.
		byte[] expected = { (byte) (76 + serverCipher.nextCipherValue()), 1, (byte) (76 + serverCipher.nextCipherValue()), 0 };
		byte[] sent = new byte[Network.outBuffer.position];
		System.arraycopy(Network.outBuffer.payload, 0, sent, 0, sent.length);
		assertArrayEquals(expected, sent);
	}

	@Test
	void walkHereFromTheOpenMenuAsksForTheTileUnderTheMenusPoint() {
		ModelPool.updateHover((byte) -128);
		UiState.menuOpen = true;
		// the menu's row is clicked away from where the menu was opened
		OutBuffer.clickX = 230;
		MembersFlag.clickY = 170;
		Connection.sceneMap = new Layer(4, 104, 104, new int[4][105][105]);
		// Option 2 is walk here (opcode 21).
		ActionHandler.dispatchMenuAction(2, -16);
		assertTrue(Layer.clickPending);
		// in the 3D view's pixels (the view sits at 4, 4)
		assertEquals(196, Layer.clickX);
		assertEquals(146, Layer.clickY);
	}

	@Test
	void anOpenMenuIsKept() {
		ModelPool.updateHover((byte) -128);
		UiState.menuOpen = true;
		// Nothing is under the mouse now, yet the open menu keeps its five options.
		Model.hitCount = 0;
		ModelPool.updateHover((byte) -128);
		assertEquals(5, MenuState.optionCount);
	}
}
