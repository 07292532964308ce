/*
 * Stand-in for the game's update server, which cannot be had. It serves the client's data store
 * from a store it builds in memory when it starts: blank placeholder art, fonts whose glyphs are
 * plain boxes, and the smallest definitions the client's loaders accept. It is written from what
 * the client sends and reads (client.updateJs5, IntEntry.processNetworkQueue, Archive,
 * CachedArchive and the decoders the loading steps call).
 *
 * Start: java stubs/UpdateServer.java <port> <version> [most clients at once]
 *
 * Protocol, as the client speaks it:
 *   handshake   client: u8 15, int version;  server: u8 0 (go ahead), 6 (out of date) or 7 (full)
 *   requests    4 bytes: u8 op, u24 key = archive << 16 | group.  op 0 prefetch, 1 urgent,
 *               2 / 3 logged in / out (ignored), 4 xor key (u8 key, u16 0): later bytes are xored
 *   reply       u8 archive, u16 group, then the container (u8 compression, int size, rest), in
 *               blocks of 512 bytes counted from the reply's start; each later block opens with
 *               a 0xff marker byte.
 * Archive 255 holds each archive's index as group = archive id; 255/255 is the master index:
 * 256 x (int crc of the index container, int version), sent uncompressed.
 *
 * The login service shares the port (ObjectDefinition.processLoginHandshake):
 *   handshake   client: u8 14, u8 name bits;  server: u8 0, long seed
 *   login block u8 16 (18 reconnect), u8 size, int version, u8 low detail, 16 x int index CRC,
 *               u8 length + RSA block (u8 10, 4 int seeds, int uid, long name, password + 0)
 *   answer      6 other version or CRC, 22 block unreadable, 3 other password, 5 logged in
 *               already, 7 with "most clients at once" players in; else 2, u8 rights, u8 member,
 *               u16 player index, u8 flag, then the static region packet (opcode 3, ISAAC with
 *               the seeds + 50, u16 size) for the start tile. Later bytes are read and dropped.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

public class UpdateServer {

	/** One group of an archive: its files by id, and the name hashes of group and files. */
	static class Group {
		Integer nameHash;
		TreeMap<Integer, byte[]> files = new TreeMap<>();
		TreeMap<Integer, Integer> fileNames = new TreeMap<>();
	}

	static final int ARCHIVES = 16;
	/** Every group's version; the client keeps it as the 2-byte trailer of stored groups. */
	static final int GROUP_VERSION = 1;

	@SuppressWarnings("unchecked")
	static TreeMap<Integer, Group>[] archives = new TreeMap[ARCHIVES];
	/** Containers by archive and group, as sent; [255][a] is archive a's index. */
	static byte[][][] containers = new byte[256][][];
	static byte[] masterIndex;

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java stubs/UpdateServer.java <port> <version> [most clients at once]");
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);
		int version = Integer.parseInt(args[1]);
		int most = args.length > 2 ? Integer.parseInt(args[2]) : 100;
		build();
		ServerSocket server = new ServerSocket(port);
		System.out.println("update server stand-in listening on port " + port + ", data store version " + version);
		AtomicInteger open = new AtomicInteger();
		for (;;) {
			Socket socket = server.accept();
			Thread thread = new Thread(() -> serve(socket, version, most, open));
			thread.setDaemon(true);
			thread.start();
		}
	}

	static void serve(Socket socket, int version, int most, AtomicInteger open) {
		int served = 0;
		boolean counted = false;
		try (socket) {
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int service = in.readUnsignedByte();
			if (service == 14) {
				Login.serve(socket, in, out, version, most);
				return;
			}
			if (service != 15) {
				return;
			}
			counted = true;
			open.incrementAndGet();
			int asked = in.readInt();
			if (asked != version) {
				out.write(6);
				out.flush();
				return;
			}
			if (open.get() > most) {
				out.write(7);
				out.flush();
				return;
			}
			out.write(0);
			out.flush();
			System.out.println("client " + socket.getRemoteSocketAddress() + " connected");
			int xor = 0;
			for (;;) {
				int op = in.readUnsignedByte();
				int key = in.readUnsignedByte() << 16 | in.readUnsignedShort();
				if (op == 0 || op == 1) {
					byte[] reply = reply(key >> 16, key & 0xffff);
					if (reply == null) {
						System.err.println("no such file: archive " + (key >> 16) + " group " + (key & 0xffff));
						continue;
					}
					if (xor != 0) {
						for (int i = 0; i < reply.length; i++) {
							reply[i] ^= xor;
						}
					}
					out.write(reply);
					out.flush();
					served++;
				} else if (op == 4) {
					xor = key >> 16;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (counted) {
				open.decrementAndGet();
			}
			if (served > 0) {
				System.out.println("client " + socket.getRemoteSocketAddress() + " gone after " + served + " files");
			}
		}
	}

	/**
	 * The login service, after its first byte (14); one instance per connection. Accounts live
	 * in memory: the first login of a name sets its password.
	 */
	static class Login {
		/** The client's RSA modulus (Connection.modulus). It is prime, so d = e^-1 mod (n - 1). */
		static final java.math.BigInteger MODULUS = new java.math.BigInteger("58778699976184461502525193738213253649000149147835990136706041084440742975821");
		static final java.math.BigInteger PRIVATE_EXPONENT = java.math.BigInteger.valueOf(65537).modInverse(MODULUS.subtract(java.math.BigInteger.ONE));
		/** Where every player starts: absolute tile x, y and plane. */
		static final int START_X = 3222;
		static final int START_Y = 3218;
		static final int START_PLANE = 0;
		static final java.security.SecureRandom random = new java.security.SecureRandom();
		/** Password by name (base 37). */
		static final java.util.HashMap<Long, String> passwords = new java.util.HashMap<>();
		/** Player index by name, of the names logged in; guarded by itself. */
		static final java.util.HashMap<Long, Integer> online = new java.util.HashMap<>();

		long name;
		String password;
		int[] seeds = new int[4];
		int index;

		static void serve(Socket socket, DataInputStream in, OutputStream out, int version, int most) throws IOException {
			new Login().run(socket, in, out, version, most);
		}

		void run(Socket socket, DataInputStream in, OutputStream out, int version, int most) throws IOException {
			in.readUnsignedByte(); // bits 16..20 of the name's base-37 value
			long seed = random.nextLong();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			answer.write(0);
			writeInt(answer, (int) (seed >> 32));
			writeInt(answer, (int) seed);
			out.write(answer.toByteArray());
			out.flush();
			int type = in.readUnsignedByte();
			byte[] block = new byte[in.readUnsignedByte()];
			in.readFully(block);
			int code;
			try {
				code = read(type, java.nio.ByteBuffer.wrap(block), version, seed);
			} catch (java.nio.BufferUnderflowException e) {
				code = 22;
			}
			if (code == 0) {
				code = enter(most);
			}
			if (code != 2) {
				out.write(code);
				out.flush();
				System.out.println("login from " + socket.getRemoteSocketAddress() + " answered " + code);
				return;
			}
			try {
				answer.reset();
				answer.write(2);
				answer.write(0); // rights
				answer.write(0); // member
				writeShort(answer, index);
				answer.write(0); // flag
				for (int i = 0; i < 4; i++) {
					seeds[i] += 50;
				}
				answer.write(region(new Isaac(seeds)));
				out.write(answer.toByteArray());
				out.flush();
				System.out.println("player " + index + " logged in from " + socket.getRemoteSocketAddress());
				// the game service comes later: what the client sends now is read and dropped
				byte[] dropped = new byte[512];
				while (in.read(dropped) != -1) {
				}
			} finally {
				synchronized (online) {
					online.remove(name);
				}
				System.out.println("player " + index + " gone");
			}
		}

		/**
		 * Reads the login block after its type byte and size: int version, u8 low detail, the 16
		 * archives' index CRCs, u8 length and the RSA block, whose plaintext is u8 10, 4 int
		 * seeds (the last two this connection's seed), int uid, long name, password ending in 0.
		 * Answers 0 when it reads, 6 for another version or CRC, 22 for a block that does not.
		 */
		int read(int type, java.nio.ByteBuffer block, int version, long seed) {
			if (type != 16 && type != 18) {
				return 22;
			}
			if (block.getInt() != version) {
				return 6;
			}
			block.get(); // low detail
			for (int a = 0; a < ARCHIVES; a++) {
				if (block.getInt() != crc(containers[255][a])) {
					return 6;
				}
			}
			byte[] rsa = new byte[block.get() & 0xff];
			block.get(rsa);
			if (block.hasRemaining()) {
				return 22;
			}
			byte[] plain = new java.math.BigInteger(1, rsa).modPow(PRIVATE_EXPONENT, MODULUS).toByteArray();
			java.nio.ByteBuffer text = java.nio.ByteBuffer.wrap(plain);
			if (text.get() != 10) {
				return 22;
			}
			for (int i = 0; i < 4; i++) {
				seeds[i] = text.getInt();
			}
			if (seeds[2] != (int) (seed >> 32) || seeds[3] != (int) seed) {
				return 22;
			}
			text.getInt(); // uid
			name = text.getLong();
			StringBuilder word = new StringBuilder();
			for (byte b; (b = text.get()) != 0;) {
				word.append((char) (b & 0xff));
			}
			password = word.toString();
			return 0;
		}

		/** Logs the name in: 2 (and its player index), 3 another password, 5 on already, 7 full. */
		int enter(int most) {
			synchronized (online) {
				String known = passwords.get(name);
				if (known != null && !known.equals(password)) {
					return 3;
				}
				if (online.containsKey(name)) {
					return 5;
				}
				index = 1;
				while (online.containsValue(index)) {
					index++;
				}
				if (online.size() >= most || index > 2047) {
					return 7;
				}
				passwords.putIfAbsent(name, password);
				online.put(name, index);
				return 2;
			}
		}

		/**
		 * The static region packet for the start tile, opcode 3 (through the cipher), u16 size:
		 * u16add local y, u16add chunk x, 4 little-endian key ints (0) per region the client
		 * enumerates ((chunk - 6) / 8 .. (chunk + 6) / 8 on each axis, x outer), u16add chunk y,
		 * u16add local x, u8sub plane. The local tile counts from 6 chunks below the chunk. The
		 * start tile lies outside the regions the client leaves out (chunk x / 8 of 48, 49, 148).
		 */
		static byte[] region(Isaac cipher) {
			int chunkX = START_X >> 3;
			int chunkY = START_Y >> 3;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writeShortAdd(body, START_Y - (chunkY - 6) * 8);
			writeShortAdd(body, chunkX);
			for (int regionX = (chunkX - 6) / 8; regionX <= (chunkX + 6) / 8; regionX++) {
				for (int regionY = (chunkY - 6) / 8; regionY <= (chunkY + 6) / 8; regionY++) {
					for (int key = 0; key < 16; key++) {
						body.write(0);
					}
				}
			}
			writeShortAdd(body, chunkY);
			writeShortAdd(body, START_X - (chunkX - 6) * 8);
			body.write(128 - START_PLANE);
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			packet.write(3 + cipher.next());
			writeShort(packet, body.size());
			packet.write(body.toByteArray(), 0, body.size());
			return packet.toByteArray();
		}

		/** Big-endian short, low byte plus 128. */
		static void writeShortAdd(ByteArrayOutputStream out, int v) {
			out.write(v >> 8);
			out.write(v + 128);
		}
	}

	/**
	 * ISAAC, as the client's PacketBuffer runs it: the seeds go into the results, the memory
	 * starts at zero, and values are taken from the last result down.
	 */
	static class Isaac {
		int[] results = new int[256];
		int[] memory = new int[256];
		int a;
		int b;
		int c;
		int count;

		Isaac(int[] seeds) {
			System.arraycopy(seeds, 0, results, 0, seeds.length);
			int[] s = new int[8];
			java.util.Arrays.fill(s, 0x9e3779b9);
			for (int i = 0; i < 4; i++) {
				mix(s);
			}
			for (int[] source : new int[][] { results, memory }) {
				for (int i = 0; i < 256; i += 8) {
					for (int j = 0; j < 8; j++) {
						s[j] += source[i + j];
					}
					mix(s);
					System.arraycopy(s, 0, memory, i, 8);
				}
			}
			generate();
			count = 256;
		}

		int next() {
			if (count-- == 0) {
				generate();
				count = 255;
			}
			return results[count];
		}

		void generate() {
			b += ++c;
			for (int i = 0; i < 256; i++) {
				int x = memory[i];
				switch (i & 3) {
				case 0:
					a ^= a << 13;
					break;
				case 1:
					a ^= a >>> 6;
					break;
				case 2:
					a ^= a << 2;
					break;
				default:
					a ^= a >>> 16;
					break;
				}
				a += memory[(i + 128) & 255];
				int y = memory[i] = memory[(x >>> 2) & 255] + a + b;
				results[i] = b = memory[(y >>> 10) & 255] + x;
			}
		}

		static void mix(int[] s) {
			s[0] ^= s[1] << 11; s[3] += s[0]; s[1] += s[2];
			s[1] ^= s[2] >>> 2; s[4] += s[1]; s[2] += s[3];
			s[2] ^= s[3] << 8; s[5] += s[2]; s[3] += s[4];
			s[3] ^= s[4] >>> 16; s[6] += s[3]; s[4] += s[5];
			s[4] ^= s[5] << 10; s[7] += s[4]; s[5] += s[6];
			s[5] ^= s[6] >>> 4; s[0] += s[5]; s[6] += s[7];
			s[6] ^= s[7] << 8; s[1] += s[6]; s[7] += s[0];
			s[7] ^= s[0] >>> 9; s[2] += s[7]; s[0] += s[1];
		}
	}

	/** The reply to one request: header and container, cut into 512-byte blocks. */
	static byte[] reply(int archive, int group) {
		byte[] container = null;
		if (archive == 255 && group == 255) {
			container = masterIndex;
		} else if (containers[archive] != null && group < containers[archive].length) {
			container = containers[archive][group];
		}
		if (container == null) {
			return null;
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(archive);
		reply.write(group >> 8);
		reply.write(group);
		int block = 3;
		for (byte b : container) {
			if (block == 512) {
				reply.write(0xff);
				block = 1;
			}
			reply.write(b);
			block++;
		}
		return reply.toByteArray();
	}

	// ---- building the store ----

	static void build() throws IOException {
		for (int a = 0; a < ARCHIVES; a++) {
			archives[a] = new TreeMap<>();
		}
		Contents.fill();
		containers[255] = new byte[ARCHIVES][];
		ByteArrayOutputStream master = new ByteArrayOutputStream();
		for (int a = 0; a < 256; a++) {
			if (a < ARCHIVES) {
				byte[] index = pack(a);
				containers[255][a] = index;
				writeInt(master, crc(index));
			} else {
				writeInt(master, 0);
			}
			writeInt(master, 0);
		}
		masterIndex = container(master.toByteArray(), false);
	}

	/** Packs archive a's groups into containers and returns its index container. */
	static byte[] pack(int a) throws IOException {
		TreeMap<Integer, Group> groups = archives[a];
		containers[a] = new byte[groups.isEmpty() ? 0 : groups.lastKey() + 1][];
		boolean named = false;
		for (Group group : groups.values()) {
			named |= group.nameHash != null;
		}
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		writeInt(index, 0);
		index.write(named ? 1 : 0);
		writeShort(index, groups.size());
		int last = 0;
		for (int id : groups.keySet()) {
			writeShort(index, id - last);
			last = id;
		}
		if (named) {
			for (Group group : groups.values()) {
				writeInt(index, group.nameHash == null ? 0 : group.nameHash);
			}
		}
		for (int id : groups.keySet()) {
			containers[a][id] = container(groupData(groups.get(id)), true);
			writeInt(index, crc(containers[a][id]));
		}
		for (int i = 0; i < groups.size(); i++) {
			writeInt(index, GROUP_VERSION);
		}
		for (Group group : groups.values()) {
			writeShort(index, group.files.size());
		}
		for (Group group : groups.values()) {
			last = 0;
			for (int id : group.files.keySet()) {
				writeShort(index, id - last);
				last = id;
			}
		}
		if (named) {
			for (Group group : groups.values()) {
				for (int id : group.files.keySet()) {
					writeInt(index, group.fileNames.getOrDefault(id, 0));
				}
			}
		}
		return container(index.toByteArray(), true);
	}

	/** A group with one file is that file; otherwise the files, then their sizes. */
	static byte[] groupData(Group group) throws IOException {
		if (group.files.size() == 1) {
			return group.files.firstEntry().getValue();
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (byte[] file : group.files.values()) {
			data.write(file);
		}
		for (byte[] file : group.files.values()) {
			writeInt(data, file.length);
		}
		return data.toByteArray();
	}

	/** u8 compression (0 none, 2 gzip), int packed size, [int unpacked size], packed bytes. */
	static byte[] container(byte[] data, boolean gzip) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!gzip) {
			out.write(0);
			writeInt(out, data.length);
			out.write(data);
			return out.toByteArray();
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream zip = new GZIPOutputStream(packed)) {
			zip.write(data);
		}
		out.write(2);
		writeInt(out, packed.size());
		writeInt(out, data.length);
		out.write(packed.toByteArray());
		return out.toByteArray();
	}

	static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, data.length);
		return (int) crc.getValue();
	}

	/** The client's name hash: h = 31 * h + c over the name's bytes, A-Z taken as a-z. */
	static int hash(String name) {
		int h = 0;
		for (byte b : name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)) {
			int c = b & 0xff;
			if (c >= 'A' && c <= 'Z') {
				c += 'a' - 'A';
			}
			h = 31 * h + c;
		}
		return h;
	}

	static Group group(int archive, int id) {
		return archives[archive].computeIfAbsent(id, k -> new Group());
	}

	/** A named group of one file named "" (the client looks such files up by the empty name). */
	static int named(int archive, String name, byte[] data) {
		int id = archives[archive].isEmpty() ? 0 : archives[archive].lastKey() + 1;
		Group group = group(archive, id);
		group.nameHash = hash(name);
		group.files.put(0, data);
		group.fileNames.put(0, hash(""));
		return id;
	}

	static void file(int archive, int group, int file, byte[] data) {
		group(archive, group).files.put(file, data);
	}

	static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >> 24);
		out.write(v >> 16);
		out.write(v >> 8);
		out.write(v);
	}

	static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v >> 8);
		out.write(v);
	}

	// ---- the placeholder art and definitions ----

	/**
	 * Sprite sheet as the client's sprite decoder reads it: per frame u8 0 (row order) and its
	 * palette indices; the palette (entries 1..n-1, u24 each); then u16 width and height of the
	 * canvas, u8 palette size - 1, per frame u16 x offset, then u16 y offsets, widths, heights;
	 * u16 frame count last.
	 */
	static byte[] sprites(int[] offX, int[] offY, int[] w, int[] h, byte[][] pixels, int[] palette, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = w.length;
		for (int i = 0; i < n; i++) {
			out.write(0);
			out.write(pixels[i], 0, pixels[i].length);
		}
		for (int i = 1; i < palette.length; i++) {
			out.write(palette[i] >> 16);
			out.write(palette[i] >> 8);
			out.write(palette[i]);
		}
		writeShort(out, width);
		writeShort(out, height);
		out.write(palette.length - 1);
		for (int[] column : new int[][] { offX, offY, w, h }) {
			for (int v : column) {
				writeShort(out, v);
			}
		}
		writeShort(out, n);
		return out.toByteArray();
	}

	/** frames blank (transparent) sprites of width x height. */
	static byte[] blank(int width, int height, int frames) {
		return sheet(width, height, frames, -1, -1);
	}

	/**
	 * frames sprites of width x height, filled with fill and outlined with edge; transparent when
	 * fill is -1.
	 */
	static byte[] sheet(int width, int height, int frames, int fill, int edge) {
		int[] zero = new int[frames];
		int[] w = new int[frames];
		int[] h = new int[frames];
		byte[][] pixels = new byte[frames][];
		for (int i = 0; i < frames; i++) {
			w[i] = width;
			h[i] = height;
			pixels[i] = new byte[width * height];
			for (int y = 0; fill != -1 && y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[i][x + y * width] = (byte) (x == 0 || y == 0 || x == width - 1 || y == height - 1 ? 2 : 1);
				}
			}
		}
		int[] palette = fill == -1 ? new int[] { 0 } : new int[] { 0, fill, edge };
		return sprites(zero, zero.clone(), w, h, pixels, palette, width, height);
	}

	/** A black width x height image, as an image file (JPEG) the client's toolkit reads. */
	static byte[] image(int width, int height) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A font: 256 glyphs, each printable one a plain box outline of the given size. */
	static byte[] font(int boxWidth, int boxHeight) {
		int[] offX = new int[256];
		int[] offY = new int[256];
		int[] w = new int[256];
		int[] h = new int[256];
		byte[][] pixels = new byte[256][];
		for (int c = 0; c < 256; c++) {
			boolean shown = c > 32 && c < 127 || c > 160;
			offX[c] = c == 32 ? boxWidth / 2 + 1 : 1;
			offY[c] = 2;
			w[c] = shown ? boxWidth : 0;
			h[c] = shown ? boxHeight : 0;
			pixels[c] = new byte[w[c] * h[c]];
			for (int y = 0; y < h[c]; y++) {
				for (int x = 0; x < w[c]; x++) {
					if (x == 0 || y == 0 || x == w[c] - 1 || y == h[c] - 1) {
						pixels[c][x + y * w[c]] = 1;
					}
				}
			}
		}
		return sprites(offX, offY, w, h, pixels, new int[] { 0, 0xffffff }, boxWidth + 1, boxHeight + 2);
	}

	/** What the store holds, archive by archive. */
	static class Contents {
		static final int CONFIGS = 2;
		static final int SPRITES = 8;
		static final int TEXTURES = 9;
		static final int BINARY = 10;

		static void fill() {
			// definitions: one empty definition (just its 0 end opcode) in each config group the
			// client reads (6 placed objects, 10 items, 13 spot animations, 16 the loading steps
			// count)
			for (int group : new int[] { 6, 10, 13, 16 }) {
				file(CONFIGS, group, 0, new byte[] { 0 });
			}
			// fonts, looked up by group name with a file named ""
			named(SPRITES, "chatfont", font(6, 10));
			named(SPRITES, "tooltipfont", font(5, 8));
			named(SPRITES, "b12_full", font(7, 11));
			// the sprites the loading steps ask for by name: name, width, height, frames
			Object[][] sprites = {
				{ "compass", 33, 33, 1 }, { "background", 146, 151, 1 }, { "icons", 172, 156, 1 },
				{ "tinted", 16, 16, 16 }, { "objects", 16, 16, 8 }, { "fog", 16, 16, 8 },
				{ "tooltip", 16, 16, 8 }, { "connection", 16, 16, 8 }, { "cached", 16, 16, 1 },
				{ "mapmarker", 16, 16, 4 }, { "frames", 16, 16, 8 }, { "mapdots", 4, 4, 5 },
				{ "scrollbuttons", 16, 16, 2 }, { "modicons", 13, 13, 2 },
			};
			for (Object[] sprite : sprites) {
				named(SPRITES, (String) sprite[0], blank((Integer) sprite[1], (Integer) sprite[2], (Integer) sprite[3]));
			}
			// one texture (archive 9, group 0): u16 id, u8 translucent, u8 image count, u16 image
			// (a sprite group of archive 8), int tint, u8 animation, u8 speed
			int image = named(SPRITES, "texture", blank(128, 128, 1));
			file(TEXTURES, 0, 0, new byte[] { 0, 0, 0, 1, (byte) (image >> 8), (byte) image, 0, 0, 0, 0, 0, 0 });
			// the title screen: its background, a black image file, and its sprites
			named(BINARY, "title", image(765, 503));
			named(SPRITES, "titlebox", sheet(360, 200, 1, 0, 0x404040));
			named(SPRITES, "titlebutton", sheet(144, 40, 1, 0, 0x808080));
			named(SPRITES, "titletabs", blank(40, 40, 2));
			named(SPRITES, "runes", blank(64, 64, 12));
			// the text codec's code lengths: 8 bits for each of the 256 byte values
			byte[] codes = new byte[256];
			java.util.Arrays.fill(codes, (byte) 8);
			named(BINARY, "textcodes", codes);
		}
	}
}
