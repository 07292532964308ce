import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stand-in's chat and social answers (stubs/UpdateServer.java), spoken to through the client's
 * own buffers: its opcode cipher and size table, its text codec (with the stand-in's code
 * lengths, 8 bits each), and the player update's chat block read back by
 * LoginCache.decodePlayerUpdate.
 */
class ChatStandInTest {
	static Process server;
	static int port;
	static int[] crcs = new int[16];

	@BeforeAll
	static void start() throws Exception {
		port = UpdateServerTest.freePort();
		server = UpdateServerTest.standIn(port, 100);
		byte[] lengths = new byte[256];
		Arrays.fill(lengths, (byte) 8);
		Clock.setScene(new TileMap(lengths), -13762);
		// the index checksums the login block carries: the master index's first 16 entries
		try (Socket update = new Socket(InetAddress.getLoopbackAddress(), port)) {
			DataInputStream in = new DataInputStream(update.getInputStream());
			update.getOutputStream().write(new byte[] { 15, 0, 0, 0, UpdateServerTest.VERSION, 1, (byte) 255, 0, (byte) 255 });
			assertEquals(0, in.readUnsignedByte());
			in.skipNBytes(3 + 5);
			for (int a = 0; a < 16; a++) {
				crcs[a] = in.readInt();
				in.readInt();
			}
		}
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	static GameString text(String s) {
		byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
		return GameString.ofBytes(bytes, 0, bytes.length);
	}

	static long name(String s) {
		return text(s).toText((byte) 69);
	}

	/** A player's game connection: the client's side of the login, then packets both ways. */
	static class Session {
		Socket socket;
		DataInputStream in;
		OutputStream out;
		PacketBuffer sending = new PacketBuffer(5000);
		PacketBuffer receiving = new PacketBuffer(5000);
		int index;

		Session(String name) throws Exception {
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			out.write(new byte[] { 14, 0 });
			assertEquals(0, in.readUnsignedByte());
			long seed = in.readLong();
			int[] seeds = { 1234, 5678, (int) (seed >> 32), (int) seed };
			Buffer rsa = new Buffer(new byte[100]);
			rsa.writeByte(10, (byte) 0);
			for (int s : seeds)
				rsa.writeInt(true, s);
			rsa.writeInt(true, 0);
			rsa.writeLong(name(name), (byte) 0);
			rsa.writeString(text("ab"), false);
			rsa.encryptRsa(BufferedConnection.rsaExponent, Connection.modulus, 0);
			Buffer block = new Buffer(new byte[200]);
			block.writeByte(16, (byte) 0);
			block.writeByte(69 + rsa.position, (byte) 0);
			block.writeInt(true, UpdateServerTest.VERSION);
			block.writeByte(0, (byte) 0);
			for (int crc : crcs)
				block.writeInt(true, crc);
			block.writeBytes(rsa.position, 0, 0, rsa.payload);
			out.write(block.payload, 0, block.position);
			assertEquals(2, in.readUnsignedByte(), "logged in");
			in.readUnsignedShort(); // rights, member
			index = in.readUnsignedShort();
			in.readUnsignedByte();
			sending.seedCipher(seeds.clone(), 0);
			for (int i = 0; i < 4; i++)
				seeds[i] += 50;
			receiving.seedCipher(seeds, 0);
		}

		/** Sends what the client's buffer holds. */
		void flush() throws Exception {
			out.write(sending.payload, 0, sending.position);
			sending.position = 0;
		}

		/** Public chat (3) as the chat line writes it. */
		void say(int colour, int effect, String said) throws Exception {
			sending.writeOpcode((byte) 0, 3);
			sending.writeByte(0, (byte) 0);
			int start = sending.position;
			sending.writeByte(colour, (byte) 0);
			sending.writeByte(effect, (byte) 0);
			ModelPool.readInto(sending, text(said), 99);
			sending.writeSizeByte(0, sending.position - start);
			flush();
		}

		/** A packet with a long name (209 add friend, 252 ignore, ...). */
		void named(int opcode, String name) throws Exception {
			sending.writeOpcode((byte) 0, opcode);
			sending.writeLong(name(name), (byte) 0);
			flush();
		}

		/** A private message (251) as the name box writes it. */
		void tell(String to, String said) throws Exception {
			sending.writeOpcode((byte) 0, 251);
			sending.writeByte(0, (byte) 0);
			int start = sending.position;
			sending.writeLong(name(to), (byte) 0);
			ModelPool.readInto(sending, text(said), 99);
			sending.writeSizeByte(0, sending.position - start);
			flush();
		}

		int opcode;
		int size;

		/** Reads the next packet (its size by the client's own table) into receiving, at 0. */
		void next() throws Exception {
			opcode = in.readUnsignedByte() - receiving.nextCipherValue() & 0xff;
			size = ClientData.packetSizes[opcode];
			if (size == -1)
				size = in.readUnsignedByte();
			else if (size == -2)
				size = in.readUnsignedShort();
			in.readFully(receiving.payload, 0, size);
			receiving.position = 0;
		}

		/** Reads packets until one of opcode comes; none of the dropped ones may be of opcode never. */
		void until(int wanted, int never) throws Exception {
			do {
				next();
				assertNotEquals(never, opcode);
			} while (opcode != wanted);
		}

		/** A friend's status (119): name, world, rank. */
		void friend(String name, int world) throws Exception {
			until(119, -1);
			assertEquals(name(name), receiving.readLong((byte) 0));
			assertEquals(world, receiving.readUnsignedShort(0));
			assertEquals(0, receiving.readUByte((byte) 0));
		}
	}

	/**
	 * Reads a player update (90) in which nobody comes or goes, with the client's bit reads, and
	 * returns the text of the public chat in the update block of the player flagged, through
	 * LoginCache.decodePlayerUpdate; null when no block. The client's loop for new players stops
	 * at 2047 or when under 11 bits are left.
	 */
	static String chat(Session session, String speakerName) {
		PacketBuffer update = session.receiving;
		update.beginBitAccess((byte) 0);
		boolean flagged = false;
		if (update.readBits(1, (byte) 0) == 1) {
			assertEquals(0, update.readBits(2, (byte) 0), "the local player: an update block only");
			flagged = true;
		}
		int known = update.readBits(8, (byte) 0);
		for (int i = 0; i < known; i++) {
			if (update.readBits(1, (byte) 0) == 1) {
				assertEquals(0, update.readBits(2, (byte) 0), "a known player: an update block only");
				assertFalse(flagged);
				flagged = true;
			}
		}
		if (update.bitsAvailable(session.size, (byte) 0) >= 11)
			assertEquals(2047, update.readBits(11, (byte) 0));
		update.finishBitAccess((byte) 0);
		if (!flagged)
			return null;
		int flags = update.readUByte((byte) 0);
		assertEquals(0x40, flags);
		Player speaker = new Player();
		speaker.playerName = text(speakerName);
		speaker.scrollBar = new ScrollBar();
		GameString.inBuffer = update;
		LoginCache.decodePlayerUpdate(speaker, (byte) -104, 1, flags);
		assertEquals(session.size, update.position);
		assertEquals(2, speaker.lastX, "the colour");
		assertEquals(3, speaker.sizeY, "the effect");
		return new String(speaker.overheadText.bytes, 0, speaker.overheadText.length, StandardCharsets.ISO_8859_1);
	}

	/** Reads the player updates until one has chat. */
	static String nextChat(Session session, String speakerName) throws Exception {
		for (;;) {
			session.until(90, -1);
			String said = chat(session, speakerName);
			if (said != null)
				return said;
		}
	}

	@Test
	void publicChatIsRelayedInThePlayerUpdate() throws Exception {
		Session ann = new Session("ann");
		Session ben = new Session("ben");
		// each sees the other: two updates after both came in
		for (int tick = 0; tick < 3; tick++) {
			ann.until(90, -1);
			ben.until(90, -1);
		}
		ann.say(2, 3, "hello ben");
		assertEquals("Hello ben", nextChat(ben, "ann"));
		assertEquals("Hello ben", nextChat(ann, "ann"), "the speaker sees it too");
		ann.socket.close();
		ben.socket.close();
	}

	@Test
	void friendsIgnoresAndPrivateMessages() throws Exception {
		Session cat = new Session("cat");
		Session dan = new Session("dan");
		dan.until(90, -1); // in game
		cat.named(209, "dan");
		cat.friend("dan", 1);
		cat.tell("dan", "psst");
		dan.until(111, -1);
		assertEquals(name("cat"), dan.receiving.readLong((byte) 0));
		dan.receiving.position += 2 + 3;
		assertEquals(0, dan.receiving.readUByte((byte) 0), "rank");
		assertEquals("psst", new String(NodeTable.readChatText(dan.receiving, 0).bytes, StandardCharsets.ISO_8859_1));
		cat.until(129, -1);
		assertEquals(name("dan"), cat.receiving.readLong((byte) 0));

		// dan ignores cat (and adds cat, whose answer says the ignore came first): cat's next
		// message gets its echo but never reaches dan, up to the news that cat left
		dan.named(252, "cat");
		dan.named(209, "cat");
		dan.friend("cat", 1);
		cat.tell("dan", "hey");
		cat.until(129, -1);
		cat.socket.close();
		dan.until(119, 111);
		assertEquals(name("cat"), dan.receiving.readLong((byte) 0));
		assertEquals(0, dan.receiving.readUnsignedShort(0));

		// back again: the lists as kept (37 loaded, 161 the ignores, 119 each friend), and dan hears of it
		cat = new Session("cat");
		cat.until(37, -1);
		assertEquals(2, cat.receiving.readUByte((byte) 0));
		cat.until(161, -1);
		assertEquals(0, cat.size);
		cat.friend("dan", 1);
		dan.friend("cat", 1);
		cat.socket.close();
		dan.socket.close();
	}
}
