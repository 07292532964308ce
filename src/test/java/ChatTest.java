import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Chat and the friends list through the client's own code: the keys typed into the chat line and
 * the name box (AnimatedObject.processMenuInput), the packets it writes (through the opcode
 * cipher), the text codec (TileMap) both ways, and the server's answers through the dispatcher
 * (BitmapPool.processPacket) and the player update's chat block (LoginCache.decodePlayerUpdate).
 */
class ChatTest {
	/**
	 * Every cipher below starts from these seeds. Only while the client's and the test's ciphers
	 * stay in step do their opcodes match.
	 */
	static final int[] SEEDS = { 5, 6, 7, 8 };
	ServerSocket listener;
	Socket server;
	OutputStream toClient;
	PacketBuffer serverCipher;

	@BeforeEach
	void setUp() throws Exception {
		// Port 0 takes any free port; the backlog of 1 is enough for the single client.
		listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		server = listener.accept();
		toClient = server.getOutputStream();
		NetworkState.connection = new Connection(client, null);
		GameString.inBuffer = new PacketBuffer(5000);
		// The client's input cipher and the test's server cipher match, so an opcode written by
		// send() is read right by the dispatcher.
		GameString.inBuffer.seedCipher(SEEDS.clone(), 0);
		serverCipher = new PacketBuffer(5000);
		serverCipher.seedCipher(SEEDS.clone(), 0);
		Network.outBuffer = new PacketBuffer(5000);
		Network.outBuffer.seedCipher(SEEDS.clone(), 0);
		// -1 means no packet is in progress; send() checks it is back to -1 after each packet.
		IncomingPacket.opcode = -1;
		// the text codec: space 3 bits, the small letters 6, every other byte value 12
		byte[] lengths = new byte[256];
		Arrays.fill(lengths, (byte) 12);
		lengths[' '] = 3;
		for (int c = 'a'; c <= 'z'; c++)
			lengths[c] = 6;
		Clock.setScene(new TileMap(lengths), -13762);
		// the chat line and the name box start empty (GraphicDefinition's statics)
		assertEquals(0, GraphicDefinition.emptyText.length(0));
		Player local = new Player();
		// The own name addIgnore refuses.
		local.playerName = text("Me");
		TimerTask.localPlayer = local;
		GameState.worldId = 1;
		// The statics outlive each test, so the lists start empty here.
		FileRequest.friendCount = 0;
		WindowFocus.ignoreCount = 0;
		ClientState.inputActive = false;
	}

	/** Opens the name box for one of its uses (ModelPool.nameInputAction), empty. */
	static void nameBox(int use) {
		ModelPool.nameInputAction = use;
		ClientState.inputActive = true;
		ChatInput.pendingTextB = GraphicDefinition.emptyText;
	}

	@AfterEach
	void close() throws Exception {
		server.close();
		listener.close();
	}

	static GameString text(String s) {
		byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
		return GameString.ofBytes(bytes, 0, bytes.length);
	}

	static String string(GameString g) {
		return new String(g.bytes, 0, g.length, StandardCharsets.ISO_8859_1);
	}

	static long name(String s) {
		return text(s).toText((byte) 69);
	}

	/** Types the characters and then Enter (game key 84) into the client's key ring. */
	static void type(String s) {
		for (char c : (s + "\n").toCharArray()) {
			GameState.keyCodes[ToolTip.keyWriteIndex] = c == '\n' ? 84 : 0;
			PendingSpawn.keyChars[ToolTip.keyWriteIndex] = c == '\n' ? 0 : c;
			// The ring has 128 slots: index 127 plus 1 wraps to 0.
			ToolTip.keyWriteIndex = ToolTip.keyWriteIndex + 1 & 127;
		}
		AnimatedObject.processMenuInput((byte) -1);
	}

	/** The packets the client wrote since the last call, opened with a copy of its cipher. */
	PacketBuffer sent;

	PacketBuffer sent() {
		if (sent == null) {
			sent = new PacketBuffer(5000);
			sent.seedCipher(SEEDS.clone(), 0);
		}
		// The sent buffer's cipher advances with each opcode read. Every packet the client writes
		// must be read exactly once, or later opcodes come out wrong.
		System.arraycopy(Network.outBuffer.payload, 0, sent.payload, 0, Network.outBuffer.position);
		sent.position = 0;
		// Rewinding the client's buffer makes the next call see only new packets.
		Network.outBuffer.position = 0;
		return sent;
	}

	/** Sends a server packet (ciphered opcode, a size byte or short when asked, body) and has the dispatcher take it. */
	void send(int opcode, byte[] body, int size) throws Exception {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		// Only the opcode byte is taken from payload[0]. The cipher keeps advancing, so every
		// packet sent here must reach processPacket.
		serverCipher.position = 0;
		serverCipher.writeOpcode((byte) 0, opcode);
		packet.write(serverCipher.payload[0]);
		// -1 means a size byte, -2 a big-endian size short, and any other value no size (fixed
		// length).
		if (size == -1)
			packet.write(body.length);
		if (size == -2) {
			packet.write(body.length >> 8);
			packet.write(body.length);
		}
		packet.write(body);
		toClient.write(packet.toByteArray());
		toClient.flush();
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 seconds for the whole packet before the dispatcher reads it.
		while (NetworkState.connection.availableBytes((byte) -47) < packet.size() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertTrue(BitmapPool.processPacket(44));
		assertEquals(-1, IncomingPacket.opcode);
	}

	static byte[] longBytes(long... values) {
		// 8 bytes per long, big-endian as Buffer writes them.
		Buffer buffer = new Buffer(new byte[8 * values.length]);
		for (long value : values)
			buffer.writeLong(value, (byte) 0);
		return buffer.payload;
	}

	/** Huffman text as the server writes it: smart length, then the codes. */
	static byte[] chatText(String s) {
		Buffer buffer = new Buffer(new byte[200]);
		ModelPool.writeChatText(buffer, text(s), 99);
		// Keeps only the written bytes: the smart length and the codes.
		return Arrays.copyOf(buffer.payload, buffer.position);
	}

	@Test
	void publicChatGoesOutHuffmanCodedAndComesBackInTheChatBlock() {
		type("hello there");
		PacketBuffer out = sent();
		assertEquals(3, out.readOpcode((byte) 0));
		int size = out.readUByte((byte) 0);
		int start = out.position;
		assertEquals(0, out.readUByte((byte) 0)); // colour
		assertEquals(0, out.readUByte((byte) 0)); // effect
		// 11 is the length of "hello there" in characters, not bytes.
		assertEquals(11, out.readSmart(false));
		// 10 letters of 6 bits and a space of 3 bits: 63 bits in 8 bytes
		assertEquals(2 + 1 + 8, size);
		// Skips the colour and effect bytes to reach the length smart again.
		out.position = start + 2;
		assertEquals("hello there", string(NodeTable.readChatText(out, 0)));
		assertEquals(start + size, out.position);
		assertEquals(0, ChatInput.activeText.length(0));

		// a colour and an effect prefix leave the text and go as their numbers
		type("green:shake:Hi ALL!");
		out = sent();
		assertEquals(3, out.readOpcode((byte) 0));
		size = out.readUByte((byte) 0);
		byte[] body = Arrays.copyOfRange(out.payload, out.position, out.position + size);
		// "green:" went as 2 and "shake:" as 3.
		assertEquals(2, body[0]);
		assertEquals(3, body[1]);

		// the relay: u16 effect << 8 | colour, the rank and the size negated, then the text as sent
		Player speaker = new Player();
		speaker.playerName = text("Bob");
		speaker.appearance = new ScrollBar();
		Buffer block = new Buffer(new byte[100]);
		// 3 << 8 | 2 = 770.
		block.writeShort(body[1] << 8 | body[0], 0);
		block.writeByte(0, (byte) 0);
		block.writeByte(-(body.length - 2), (byte) 0);
		block.writeBytes(body.length - 2, 2, 0, body);
		GameString.inBuffer.position = 0;
		System.arraycopy(block.payload, 0, GameString.inBuffer.payload, 0, block.position);
		LoginCache.decodePlayerUpdate(speaker, (byte) -104, 5, 0x40);
		assertEquals(block.position, GameString.inBuffer.position);
		// "Hi ALL!" comes back as "Hi all!": the displayed text is put in sentence case.
		assertEquals("Hi all!", string(speaker.overheadText));
		assertEquals(2, speaker.overheadColor); // the colour
		assertEquals(3, speaker.overheadEffect); // the effect
		assertEquals(150, speaker.overheadTimer);
		assertEquals(2, Node.chatTypes[0]);
		assertEquals("Hi all!", string(SceneRenderable.chatMessages[0]));
		assertEquals("Bob", string(ChatHistory.senders[0]));

		// a :: line goes as a command, without the colons
		type("::where");
		out = sent();
		assertEquals(56, out.readOpcode((byte) 0));
		// 6 is the 5 letters of "where" plus the string's terminator.
		assertEquals(6, out.readUByte((byte) 0));
		assertEquals("where", string(out.readString(0)));
	}

	@Test
	void theAmountPromptSendsItsNumber() throws Exception {
		// 62 opens the amount prompt; only digits are taken, Enter sends 73 and the int
		send(62, new byte[0], 0);
		// The x is dropped, so "1x2" sends 12.
		type("1x2");
		PacketBuffer out = sent();
		assertEquals(73, out.readOpcode((byte) 0));
		assertEquals(12, out.readInt((byte) 0));
		assertEquals(0, ConnectState.inputMode);
	}

	@Test
	void friendsListAnswers() throws Exception {
		// the name box adds a friend: 209 and the name
		nameBox(4);
		type("bob");
		// Enter closes the name box.
		assertFalse(ClientState.inputActive);
		PacketBuffer out = sent();
		assertEquals(209, out.readOpcode((byte) 0));
		assertEquals(name("bob"), out.readLong((byte) 0));
		assertEquals(1, FileRequest.friendCount);

		// 119: the friend is on world 3 now; a name not on the list is added (offline here)
		Buffer status = new Buffer(new byte[11]);
		status.writeLong(name("bob"), (byte) 0);
		status.writeShort(3, 0);
		status.writeByte(0, (byte) 0);
		send(119, status.payload, 11);
		assertEquals(3, ModelBuilder.friendWorlds[0]);
		assertEquals(5, Node.chatTypes[0]);
		assertEquals("Bob" + string(ActionHandler.loggedText), string(SceneRenderable.chatMessages[0]));
		status.position = 0;
		status.writeLong(name("carol"), (byte) 0);
		status.writeShort(0, 0);
		status.writeByte(1, (byte) 0);
		send(119, status.payload, 11);
		assertEquals(2, FileRequest.friendCount);
		assertEquals(name("carol"), ArchiveCleaner.friendHashes[1]);
		assertEquals("Carol", string(ServerConnection.friendNames[1]));
		assertEquals(1, FrameTimer.friendRanks[1]);
		// going offline says so
		status.position = 0;
		status.writeLong(name("bob"), (byte) 0);
		status.writeShort(0, 0);
		status.writeByte(0, (byte) 0);
		send(119, status.payload, 11);
		assertEquals("Bob" + string(ModalMenu.fallbackTextAlt), string(SceneRenderable.chatMessages[0]));

		// the name box removes a friend once the list's status (37) is above 0: 211 and the name
		send(37, new byte[] { 2 }, 1);
		nameBox(2);
		type("bob");
		out = sent();
		assertEquals(211, out.readOpcode((byte) 0));
		assertEquals(name("bob"), out.readLong((byte) 0));
		assertEquals(1, FileRequest.friendCount);
		assertEquals(name("carol"), ArchiveCleaner.friendHashes[0]);
		assertEquals("Carol", string(ServerConnection.friendNames[0]));

		// an empty name adds nothing and sends nothing
		nameBox(4);
		type("");
		assertEquals(0, Network.outBuffer.position);
		assertEquals(1, FileRequest.friendCount);
	}

	@Test
	void ignoreListAndPrivateMessages() throws Exception {
		// the name box ignores a name: 252 and the name; 161 replaces the list
		nameBox(1);
		type("dave");
		PacketBuffer out = sent();
		assertEquals(252, out.readOpcode((byte) 0));
		assertEquals(name("dave"), out.readLong((byte) 0));
		assertEquals(1, WindowFocus.ignoreCount);
		// Two longs make a 16-byte body, sent with a size short.
		send(161, longBytes(name("dave"), name("zed")), -2);
		assertEquals(2, WindowFocus.ignoreCount);
		assertEquals(name("zed"), RuntimeExceptionWrapper.ignoreList[1]);

		// 111: long name, u16 and u24 message id, u8 rank, text; an ignored name is dropped
		Buffer message = new Buffer(new byte[100]);
		message.writeLong(name("zed"), (byte) 0);
		message.writeShort(0, 0);
		message.writeMedium(0, 1);
		message.writeByte(0, (byte) 0);
		message.writeBytes(chatText("psst").length, 0, 0, chatText("psst"));
		int shown = MillisTimer.pushCount;
		send(111, Arrays.copyOf(message.payload, message.position), -1);
		// An unchanged count means the ignored name's message was never shown.
		assertEquals(shown, MillisTimer.pushCount);
		message.position = 0;
		message.writeLong(name("eve"), (byte) 0);
		message.writeShort(0, 0);
		message.writeMedium(0, 2);
		message.writeByte(0, (byte) 0);
		byte[] said = chatText("hi <b>");
		message.writeBytes(said.length, 0, 0, said);
		send(111, Arrays.copyOf(message.payload, message.position), -1);
		assertEquals(3, Node.chatTypes[0]);
		assertEquals("Eve", string(ChatHistory.senders[0]));
		// the tag characters are escaped, as the public chat's are
		assertEquals("Hi <lt>b<gt>", string(SceneRenderable.chatMessages[0]));

		// a private message from the name box: 251, size, the friend's name, the text
		TileMap.selectedKey = name("eve");
		nameBox(3);
		type("see you");
		out = sent();
		assertEquals(251, out.readOpcode((byte) 0));
		int size = out.readUByte((byte) 0);
		assertEquals(name("eve"), out.readLong((byte) 0));
		assertEquals("see you", string(NodeTable.readChatText(out, 0)));
		// 1 opcode byte + 1 size byte + size bytes of body.
		assertEquals(1 + 1 + size, out.position);
		// 129, the echo: long name, text
		message.position = 0;
		message.writeLong(name("eve"), (byte) 0);
		said = chatText("see you");
		message.writeBytes(said.length, 0, 0, said);
		send(129, Arrays.copyOf(message.payload, message.position), -1);
		assertEquals(6, Node.chatTypes[0]);
		assertEquals("See you", string(SceneRenderable.chatMessages[0]));
	}
}
