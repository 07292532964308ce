import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Server packets through the client's own dispatcher (BitmapPool.processPacket) and update
 * decoders, over a local socket with the opcode cipher, then the actors' tick step and the
 * marks drawn over the 3D view.
 */
class GameUpdateTest {
	/**
	 * The client's inbound cipher and serverCipher get the same four seeds, so an opcode
	 * serverCipher writes decodes on the client. Each buffer gets its own clone of the array.
	 */
	static final int[] SEEDS = { 11, 22, 33, 44 };
	ServerSocket listener;
	Socket server;
	OutputStream toClient;
	PacketBuffer serverCipher;

	@BeforeEach
	void connect() throws Exception {
		// Port 0 picks a free port. The backlog of 1 is enough for the single client this test
		// connects.
		listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		server = listener.accept();
		toClient = server.getOutputStream();
		NetworkState.connection = new Connection(client, null);
		GameString.inBuffer = new PacketBuffer(5000);
		// Both ciphers start in the same state and move one value per opcode. Every packet sent
		// must be taken by the client in the same order, or later opcodes decode wrongly.
		GameString.inBuffer.seedCipher(SEEDS.clone(), 0);
		serverCipher = new PacketBuffer(5000);
		serverCipher.seedCipher(SEEDS.clone(), 0);
		// -1 means no packet is half read. send asserts it is back to -1 once the packet has been
		// taken.
		IncomingPacket.opcode = -1;
		// The health bar time asserted later is this cycle plus 300.
		FrameCounter.gameCycle = 100;
		TileInfo.players = new Player[2048];
		CacheableNode.npcs = new Npc[32768];
		Actor.playerCount = 0;
		NpcList.localCount = 0;
		// no graphic (a definition without a sequence) and, as from an appearance with no
		// animations, no turn animation
		DefinitionCache.widgets.putEntry(0, new GraphicDefinition(), 0);
		Player local = new Player();
		local.appearance = new ScrollBar();
		local.turnLeftAnimationId = -1;
		// Puts the local player on tile (50, 60): after a one-step move toward x + 1 the asserts
		// expect (51, 60).
		local.setPosition(50, true, 100, 60);
		TimerTask.localPlayer = local;
		TileInfo.players[2047] = local;
		AccountInfo.localPlayerIndex = 1;
	}

	@AfterEach
	void close() throws Exception {
		server.close();
		listener.close();
	}

	/** Sends opcode (ciphered) with a two-byte size and body, and has the dispatcher take it. */
	void send(int opcode, byte[] body, int size) throws Exception {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		// Only the write position is reset. The cipher state keeps advancing, in step with the
		// client's reads.
		serverCipher.position = 0;
		serverCipher.writeOpcode((byte) 0, opcode);
		packet.write(serverCipher.payload[0]);
		// Size -2 writes a two-byte length, high byte first. Size -1 writes a one-byte length. A
		// size of 0 or more is a fixed size and writes no length.
		if (size == -2)
			packet.write(body.length >> 8);
		if (size < 0)
			packet.write(body.length);
		packet.write(body);
		toClient.write(packet.toByteArray());
		toClient.flush();
		// The dispatcher reads only what has arrived, so this waits up to 5 seconds for the whole
		// packet. On a timeout the assert below fails.
		long end = System.currentTimeMillis() + 5000;
		while (NetworkState.connection.availableBytes((byte) -47) < packet.size() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertTrue(BitmapPool.processPacket(44));
		assertEquals(-1, IncomingPacket.opcode);
	}

	/** Most significant bit first, as PacketBuffer.readBits reads. */
	static class Bits {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int current, count;

		Bits put(int width, int value) {
			for (int bit = width - 1; bit >= 0; bit--) {
				// Shifts the value in most significant bit first, and writes out each byte once 8
				// bits are held.
				current = current << 1 | (value >> bit & 1);
				if (++count == 8) {
					bytes.write(current);
					current = count = 0;
				}
			}
			return this;
		}

		/** Ends bit access (padding the last byte) and goes on with whole bytes. */
		Bits bytes(int... values) {
			// Pads with zero bits to the byte boundary. After 5 bits, for example, 3 zero bits are
			// added.
			if (count > 0)
				put(8 - count, 0);
			for (int value : values)
				bytes.write(value);
			return this;
		}

		byte[] done() {
			// Pads a trailing partial byte, so the last bits are not lost.
			bytes(new int[0]);
			return bytes.toByteArray();
		}
	}

	@Test
	void playerUpdateMovesTheLocalPlayerAndAddsAnother() throws Exception {
		Sequence wave = new Sequence();
		wave.frameIds = new int[] { 1, 2 };
		wave.frameDurations = new int[] { 3, 3 };
		wave.loopBackFrames = -1;
		Sequence.cache.putEntry(0, wave, 7);
		Bits body = new Bits();
		// local player: update, mode 1 (one step), direction 4 (x + 1), no block
		body.put(1, 1).put(2, 1).put(3, 4).put(1, 0);
		// no known players
		body.put(8, 0);
		// new player 5: teleport, y offset -2, facing direction 1, x offset 3, has a block
		body.put(11, 5).put(1, 1).put(5, 30).put(3, 1).put(5, 3).put(1, 1);
		// Index 2047, the local player's own slot, ends the list of added players.
		body.put(11, 2047);
		// its block: flags 0x80 | 0x20 | 0x08 and high byte 0x01 (0x100)
		// 0x20 sequence 7 (u16 LE, +128 on the low byte), delay 3 (128 - value)
		// 0x08 hit: type +128, damage 128 - value, health negated, max 128 - value
		// 0x100 hit: type +128, damage 128 - value, health 128 - value, max negated
		body.bytes(0x80 | 0x20 | 0x08, 0x01, 7 + 128, 0, 128 - 3, 1 + 128, 128 - 5, -20 & 0xff, 128 - 30, 2 + 128,
				128 - 6, 128 - 15, -30 & 0xff);
		send(90, body.done(), -2);

		Player local = TimerTask.localPlayer;
		assertEquals(51, local.tileX[0]);
		assertEquals(60, local.tileY[0]);
		assertEquals(1, local.historyLength);
		Player other = TileInfo.players[5];
		assertNotNull(other);
		assertEquals(1, Actor.playerCount);
		assertEquals(5, MusicPlayer.localPlayerIndices[0]);
		// The added player's offsets are taken from the local player's tile after its step: (51 +
		// 3, 60 - 2).
		assertEquals(51 + 3, other.tileX[0]);
		assertEquals(60 - 2, other.tileY[0]);
		assertEquals(7, other.animationId);
		assertEquals(3, other.animationDelay);
		// The 0x100 hit is read after the 0x08 hit, so its 15 of 30 is what remains.
		assertEquals(15, other.currentHealth);
		assertEquals(30, other.fullHealth);
		assertEquals(FrameCounter.gameCycle + 300, other.lastHealth);

		// the tick step walks the local player toward its new tile, 4 units a cycle
		int startX = local.worldX;
		for (int cycle = 0; cycle < 5; cycle++) {
			FrameCounter.gameCycle++;
			AnimatedObject.updatePlayers(105);
		}
		assertEquals(startX + 20, local.worldX);
		// 1536 is the target orientation for a step toward x + 1.
		assertEquals(1536, local.targetOrientation);
		for (int cycle = 0; cycle < 40; cycle++) {
			FrameCounter.gameCycle++;
			AnimatedObject.updatePlayers(105);
		}
		// The tile centre is 51 * 128 + 64 = 6592. The walk has ended, so the step history is
		// empty.
		assertEquals(51 * 128 + 64, local.worldX);
		assertEquals(0, local.historyLength);
		// player 5's sequence waited its 3 cycles, played its two frames and ended
		assertEquals(-1, other.animationId);

		// a second update drops player 5 from the known list: its slot is emptied
		body = new Bits();
		// Local player not updated, one known player, updated with mode 3 (removal), then 2047
		// ends the list.
		body.put(1, 0).put(8, 1).put(1, 1).put(2, 3).put(11, 2047);
		send(90, body.done(), -2);
		assertEquals(0, Actor.playerCount);
		assertNull(TileInfo.players[5]);
	}

	@Test
	void creatureUpdateAddsACreatureThenWalksIt() throws Exception {
		NpcDefinition definition = new NpcDefinition();
		definition.size = 1;
		definition.standAnimation = -1;
		definition.walkAnimation = -1;
		definition.turnAroundAnimation = -1;
		definition.turnRightAnimation = -1;
		definition.turnLeftAnimation = -1;
		definition.turnRightOnSpotAnimation = -1;
		definition.turnLeftOnSpotAnimation = -1;
		definition.turnSpeed = 32;
		// Stored under id 77, the id the packet gives in 13 bits.
		MenuData.cache.putEntry(0, definition, 77);

		Bits body = new Bits();
		// no known creatures; new creature 9: direction 6, no jump... teleport bit 1, y offset 4,
		// definition 77, x offset -5, no block; then the end index
		body.put(8, 0).put(15, 9).put(3, 6).put(1, 1).put(5, 4).put(13, 77).put(5, 32 - 5).put(1, 0).put(15, 32767);
		send(91, body.done(), -2);
		Npc npc = CacheableNode.npcs[9];
		assertNotNull(npc);
		assertSame(definition, npc.definition);
		assertEquals(1, NpcList.localCount);
		// Creature offsets are taken from the local player's tile (50, 60).
		assertEquals(50 - 5, npc.tileX[0]);
		assertEquals(60 + 4, npc.tileY[0]);

		// next update: one known creature, moved one step (type 1) toward y + 1 (direction 1)
		body = new Bits();
		body.put(8, 1).put(1, 1).put(2, 1).put(3, 1).put(1, 0).put(15, 32767);
		send(91, body.done(), -2);
		assertEquals(60 + 5, npc.tileY[0]);
		int startY = npc.worldY;
		// 80 cycles are enough for the step and for the turn at a turn speed of 32 a cycle. 1024
		// is the rotation for a step toward y + 1.
		for (int cycle = 0; cycle < 80; cycle++) {
			FrameCounter.gameCycle++;
			ChatLog.updateNpcs(true);
		}
		assertTrue(npc.worldY > startY);
		// The tile centre is 65 * 128 + 64 = 8384.
		assertEquals(65 * 128 + 64, npc.worldY);
		assertEquals(1024, npc.rotation);

		// then a block for it: overhead text (0x20)
		body = new Bits();
		// Mode 0 carries only a block. The overhead text ends at its zero byte.
		body.put(8, 1).put(1, 1).put(2, 0).put(15, 32767).bytes(0x20, 'h', 'i', 0);
		send(91, body.done(), -2);
		assertEquals("hi", new String(npc.overheadText.bytes, 0, npc.overheadText.length));

		// a creature the known list drops is forgotten
		FrameCounter.gameCycle++;
		body = new Bits();
		// Mode 3 removes the known creature.
		body.put(8, 1).put(1, 1).put(2, 3).put(15, 32767);
		send(91, body.done(), -2);
		assertEquals(0, NpcList.localCount);
		assertNull(CacheableNode.npcs[9]);
	}

	@Test
	void statsGiveLevelsFromExperienceAndTheTotalLevelSumsThem() throws Exception {
		LevelTable.baseLevels = new int[25];
		// These amounts cover both sides of the 98 to 99 boundary: 13034430 gives 98 and one more
		// point gives 99.
		int[] experience = { 0, 83, 13034430, 13034431 };
		for (int skill = 0; skill < experience.length; skill++) {
			int xp = experience[skill];
			// int experience, level + 128, skill + 128
			send(118, new byte[] { (byte) (xp >> 24), (byte) (xp >> 16), (byte) (xp >> 8), (byte) xp, (byte) 129, (byte) (skill + 128) }, 6);
		}
		// Skill 4 is never sent and stays at 0.
		assertArrayEquals(new int[] { 1, 2, 98, 99, 0 }, java.util.Arrays.copyOf(LevelTable.baseLevels, 5));
		Widget total = new Widget();
		total.scripts = new int[][] { { 9, 0 } };
		// Script op 9 sums the base levels: 1 + 2 + 98 + 99 = 200.
		assertEquals(1 + 2 + 98 + 99, Renderable.evaluateScript(total, (byte) 52, 0));
	}

	@Test
	void hitSplatAndTileHintArrowAreDrawnOverTheView() throws Exception {
		// the 3D view, the camera 600 out south of the local player looking north, flat ground
		int[] view = new int[512 * 334];
		Rasterizer2D.setTarget(view, 512, 334);
		Rasterizer3D.resetBounds();
		OverlayDefinition.heights = new int[4][105][105];
		TileMap.tileFlags = new byte[4][104][104];
		ClientState.plane = 0;
		Player local = TimerTask.localPlayer;
		GameString.cameraPitch = 256;
		Npc.cameraYaw = 0;
		BitMath.cameraX = local.worldX;
		// The sine and cosine tables are 16-bit fixed point, so >> 16 scales 600 by them. This
		// keeps the camera 600 units from the player along the pitch.
		ConfigOptions.cameraY = local.worldY - (600 * Rasterizer3D.cosTable[256] >> 16);
		LoginCache.cameraZ = -50 - (600 * Rasterizer3D.sinTable[256] >> 16);
		// Hit type 1 takes the second sprite, which is red.
		HitSplats.hitmarkSprites = new Sprite[] { FrameDrawTest.filled(24, 24, 0x00ff00), FrameDrawTest.filled(24, 24, 0xff0000) };
		HintIcons.sprites = new Sprite[] { FrameDrawTest.filled(24, 24, 0xffff00) };
		ChatRoom.smallFont = FrameDrawTest.boxFont();
		// With base 3200, the absolute tile (3250, 3262) in the packet is local tile (50, 62).
		ModelBuilder.regionBaseX = 3200;
		ChatRoom.regionBaseY = 3200;
		// a hit of type 1 on the local player; the hint arrow (type 4: a tile's east edge) on
		// tile (50, 62) of the region, 50 up (drawn at twice that)
		local.addHit(FrameCounter.gameCycle, 5, true, 1);
		// Type byte, x and y as two bytes each with the high byte first, then the height byte. The
		// size is -1, so a one-byte length is sent.
		send(1, new byte[] { 4, 3250 >> 8, (byte) 3250, 3262 >> 8, (byte) 3262, 50 }, -1);
		ConfigState.renderOverlays((byte) 20);
		Player.drawHintArrow((byte) -103);
		// the splat centred on the point half the player's height up, the arrow's icon over its point
		ClickTracker.drawEntity((byte) 126, local.modelHeight / 2, local);
		// 8 left and up of the projected point still lies inside the 24 x 24 splat.
		assertEquals(0xff0000, view[(ScreenState.projectedY - 8) * 512 + ProjectedEntity.projectedX - 8]);
		// The east edge of tile (50, 62) at height 100, twice the 50 sent. The icon is drawn 16
		// pixels above this point.
		SceneProjector.project(50 * 128 + 128, 100, 62 * 128 + 64, 0);
		assertTrue(ProjectedEntity.projectedX > 0 && ScreenState.projectedY > 16);
		assertEquals(0xffff00, view[(ScreenState.projectedY - 16) * 512 + ProjectedEntity.projectedX]);
	}

	/**
	 * With a type-9 variable set to 1 (the bank insert setting, byte config 219), an item dragged
	 * in a container of content type 206 is inserted: the items between move by one.
	 */
	@Test
	void theInsertSettingMakesADragInsertTheItem() throws Exception {
		SceneManager insertSetting = new SceneManager();
		insertSetting.configType = 9;
		IntegerNode.loginCache.putEntry(0, insertSetting, 300);
		// Fixed size 3: variable id 300 as two bytes, then the value byte.
		send(219, new byte[] { 300 >> 8, (byte) 300, -1 }, 3);
		// a side-panel interface of one container, slots of 32 pixels in a row, at (553, 205)
		Widget bank = new Widget();
		// Interface 5, child 0.
		bank.id = 5 << 16;
		bank.parentId = -1;
		bank.type = 2;
		bank.contentType = 206;
		bank.width = 4;
		bank.height = 1;
		bank.itemIds = new int[] { 11, 12, 13, 14 };
		bank.itemAmounts = new int[] { 1, 2, 3, 4 };
		// item definitions with no options, for the menu the tick builds after the drag
		LinkedQueue2.itemConfigArchive = new CachedArchive(null, null, 0, false, false, false) {
			// Every item definition lookup finds no file, so items have no options.
			@Override
			public byte[] getFile(int guard, int group, int file) {
				return null;
			}
		};
		SubTable.entries = new Widget[6][];
		SubTable.entries[5] = new Widget[] { bank };
		NodeQueue.loadedFlags = new boolean[6];
		NodeQueue.loadedFlags[5] = true;
		ConfigOptions.fullscreenInterfaceId = -1;
		TileCache.sideInterfaceId = -1;
		// Putting interface 5 in the selected tab makes it the side panel the tick looks at.
		Packet.tabInterfaces[LoginCache.selectedTab] = 5;
		// slot 0 held for 5 ticks, dragged and let go over slot 3
		Widget.dragWidgetId = bank.id;
		ScrollBar.dragFromSlot = 0;
		FrameTimer.readyFlag = 5;
		GameLogic.clickState = 2;
		ToolTip.heldButton = 0;
		PacketBuffer.dragging = true;
		// x = 553 + 3 * 32 + 10 = 659 lies inside slot 3.
		ArgParser.mouseX = 553 + 3 * 32 + 10;
		MouseState.mouseY = 205 + 10;
		GameState.gameState = 30;
		MouseTracker.recorder = new MusicPlayer();
		Connection.minimapPlane = ClientState.plane;
		Network.outBuffer = new PacketBuffer(5000);
		Network.outBuffer.seedCipher(SEEDS.clone(), 0);
		GameLogic.processGameTick(0);
		// 11 goes to slot 3 and the others move back by one. A swap would give 14, 12, 13, 11.
		assertArrayEquals(new int[] { 12, 13, 14, 11 }, bank.itemIds);
		assertArrayEquals(new int[] { 2, 3, 4, 1 }, bank.itemAmounts);
	}

	@Test
	void anUnknownOpcodeIsReportedAndDropsTheConnection() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			serverCipher.position = 0;
			// Opcode 2 only, with no size or body.
			serverCipher.writeOpcode((byte) 0, 2);
			toClient.write(serverCipher.payload[0]);
			toClient.flush();
			long end = System.currentTimeMillis() + 5000;
			while (NetworkState.connection.availableBytes((byte) -47) < 1 && System.currentTimeMillis() < end)
				Thread.sleep(5);
			try {
				// Only the printed report and the dropped connection are checked here.
				BitmapPool.processPacket(44);
			} catch (RuntimeException later) {
				// the rest of the game state reset (FogSettings.resetGameState after the
				// connection is closed) belongs to the connection-lost work
			}
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Error: T1 - 2,"), printed.toString());
		assertNull(NetworkState.connection);
	}
}
