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
 *               the seeds + 50, u16 size) for the start tile.
 *   reconnect   a session whose connection was lost is held 60 s (Login.end): a login of type
 *               18 of its name is answered 15 alone, and its game goes on on the new ciphers.
 *               A reflection check (5, answer 107) follows the login; ::drop drops the
 *               connection; the logout tab's button and the client's idle message (47) get the
 *               logout (35). An HTTP GET on the port is an applet's error report (http).
 *   game        the same cipher goes on (Game): the opening packets (135 tab interfaces, 118
 *               skills, 195 run energy, 50 inventory, 162 a config value, 188 a game message),
 *               then every 600 ms the player update (90) and the creature update (91). What
 *               the client sends is read packet by packet through its own cipher (the seeds
 *               without the 50), each packet's size from Game.CLIENT_SIZES; chat and the friends
 *               and ignore lists are answered (Game's chat and social part); a walk is walked a
 *               tile a tick in the player updates, the creature's Talk-to and examine get a game
 *               message, items dragged in the inventory move in the player's own, component
 *               actions, buttons and the window's focus (76) are logged (Game's input part);
 *               the rest is dropped. ::split, ::flash and ::update get split private chat
 *               turned on (162), a flashing tab (254) and a system update (58); a name
 *               beginning with "mod" logs in with rights 2, for the client's ::fpson.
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
			if (service == 'G') {
				http(socket, in, out);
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
	 * An HTTP request on the stand-in's port (its first byte the G of "GET "). The client, as an
	 * applet, reports an error (Player.reportError) by asking clienterror.ws at its code base:
	 * GET /clienterror.ws?c=<build>&u=<user's name, base 37>&v1=<Java vendor>&v2=<Java version>
	 * &e=<report>. The report is not URL-encoded (the client only replaces : @ & # with . _ _ _)
	 * and may hold spaces, so the address runs up to the request line's last " HTTP/". The report
	 * is printed, the user's name decoded, and answered with an empty 200; any other address gets
	 * 404.
	 */
	static void http(Socket socket, DataInputStream in, OutputStream out) throws IOException {
		String request = "G" + httpLine(in);
		while (!httpLine(in).isEmpty()) {
			// the headers
		}
		int end = request.lastIndexOf(" HTTP/");
		String address = request.startsWith("GET ") && end > 4 ? request.substring(4, end) : "";
		String query = "/clienterror.ws?";
		if (!address.startsWith(query)) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			out.flush();
			System.out.println("http from " + socket.getRemoteSocketAddress() + ": no " + address);
			return;
		}
		java.util.Map<String, String> values = new java.util.HashMap<>();
		for (String pair : address.substring(query.length()).split("&")) {
			int equals = pair.indexOf('=');
			values.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
		}
		System.out.println("error report from " + socket.getRemoteSocketAddress() + " (build " + values.get("c") + ", user "
				+ userName(values.get("u")) + ", Java " + values.get("v1") + " " + values.get("v2") + "): " + values.get("e"));
		out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** The user of a report: the client sends its name as a base-37 number (0 before a login). */
	static String userName(String number) {
		try {
			String name = Game.nameText(Long.parseLong(number));
			return name.length() > 0 ? name : "none";
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/** One line of an HTTP request, without its CR LF; what there is at the end of the stream. */
	static String httpLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(java.nio.charset.StandardCharsets.ISO_8859_1);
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
		/** The held session this login resumes (resume), or null. */
		Game resumed;
		/** How long a session whose connection was lost is held for a reconnect, in ms. */
		static final long HOLD = 60000;

		static void serve(Socket socket, DataInputStream in, OutputStream out, int version, int most) throws IOException {
			new Login().run(socket, in, out, version, most);
		}

		/** Rights 2, a moderator's, whom the client's debug commands (::fpson) answer, for a name that begins with "mod"; else 0. */
		static int rights(long name) {
			while (name >= 37 * 37 * 37) {
				name /= 37;
			}
			return name == (13 * 37 + 15) * 37 + 4 ? 2 : 0;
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
				code = resume(type);
			}
			if (code == 0) {
				code = enter(most);
			}
			if (code != 2 && code != 15) {
				out.write(code);
				out.flush();
				System.out.println("login from " + socket.getRemoteSocketAddress() + " answered " + code);
				return;
			}
			Game game = resumed;
			try {
				answer.reset();
				answer.write(code);
				if (code == 2) {
					answer.write(rights(name)); // rights
					answer.write(0); // member
					writeShort(answer, index);
					answer.write(0); // flag
				}
				// what the client sends comes through its own cipher, seeded with the seeds as sent
				Isaac fromClient = new Isaac(seeds);
				for (int i = 0; i < 4; i++) {
					seeds[i] += 50;
				}
				Isaac cipher = new Isaac(seeds);
				if (code == 2) {
					answer.write(region(cipher));
				}
				out.write(answer.toByteArray());
				out.flush();
				// the game service takes over both ciphers, the output and what the client sends
				if (game != null) {
					System.out.println("player " + index + " back from " + socket.getRemoteSocketAddress() + ", in game again");
					game.resume(socket, out, cipher, fromClient);
				} else {
					System.out.println("player " + index + " logged in from " + socket.getRemoteSocketAddress());
					game = new Game(socket, out, cipher, fromClient, index, name);
					game.start();
				}
				try {
					game.read(in);
				} finally {
					game.stop();
				}
			} finally {
				end(game);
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

		/**
		 * The end of a game connection. After a logout (35) or before the game began, the player is
		 * gone; when the connection was lost, its session is held for HOLD ms for a reconnect.
		 */
		void end(Game game) {
			synchronized (online) {
				if (game != null && !game.loggedOut) {
					game.heldUntil = System.currentTimeMillis() + HOLD;
					Game.held.put(name, game);
					System.out.println("player " + index + " lost its connection; held " + HOLD / 1000 + " s for a reconnect");
					return;
				}
				online.remove(name);
			}
			System.out.println("player " + index + " gone");
		}

		/**
		 * A login of a name whose session is held (end): a reconnect (type 18) in time with the
		 * name's password resumes it (15, the held player index); another password gets 3. Any
		 * other login of the name, or one too late, ends the held session first. Sessions held
		 * past their time end here too. 0 when the login goes on as a new one.
		 */
		int resume(int type) {
			synchronized (online) {
				long now = System.currentTimeMillis();
				for (java.util.Iterator<Game> it = Game.held.values().iterator(); it.hasNext();) {
					Game game = it.next();
					if (game.heldUntil <= now || game.name == name && type != 18) {
						it.remove();
						online.remove(game.name);
						System.out.println("player " + game.index + " gone");
					}
				}
				Game game = Game.held.get(name);
				if (game == null) {
					return 0;
				}
				if (!password.equals(passwords.get(name))) {
					return 3;
				}
				Game.held.remove(name);
				resumed = game;
				index = game.index;
				return 15;
			}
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
	 * The game service of one logged-in player: after the login it sends what a game opens with,
	 * then keeps a tick of 600 ms, counted from the stand-in's start so every player's ticks
	 * fall together, and sends each tick the packets queued for the player (queue), the player
	 * update (opcode 90: this player, and every other player logged in who stands near) and the
	 * creature update (opcode 91: one creature walking a round near the start tile). What the
	 * client sends is read in read and answered in handle. Each packet is the opcode through the
	 * login's cipher, then its size as the client's size table has it (a byte or a short for the
	 * sizes it reads from the stream), then the body as the client's branch for it reads it.
	 */
	static class Game {
		static final long TICK = 600;
		static final long EPOCH = System.currentTimeMillis();
		/** Size of each packet sent: a fixed size, -1 a byte before the body, -2 a short. */
		static final java.util.Map<Integer, Integer> SIZES = java.util.Map.ofEntries(
			java.util.Map.entry(5, -2), java.util.Map.entry(35, 0),
			java.util.Map.entry(135, 3), java.util.Map.entry(118, 6), java.util.Map.entry(195, 1),
			java.util.Map.entry(50, -2), java.util.Map.entry(162, 6), java.util.Map.entry(188, -1),
			java.util.Map.entry(90, -2), java.util.Map.entry(91, -2),
			java.util.Map.entry(187, 2), java.util.Map.entry(15, 5),
			java.util.Map.entry(37, 1), java.util.Map.entry(119, 11), java.util.Map.entry(161, -2),
			java.util.Map.entry(111, -1), java.util.Map.entry(129, -1),
			java.util.Map.entry(159, 4), java.util.Map.entry(253, 0),
			java.util.Map.entry(1, -1), java.util.Map.entry(247, 2), java.util.Map.entry(122, 6),
			java.util.Map.entry(254, 1), java.util.Map.entry(58, 2),
			java.util.Map.entry(180, 15), java.util.Map.entry(60, 2),
			java.util.Map.entry(224, 6), java.util.Map.entry(128, 4),
			java.util.Map.entry(62, 0), java.util.Map.entry(98, 0));
		/**
		 * Size of each packet the client sends, by opcode, as its writers write them (every
		 * writeOpcode in the client): a fixed size, -1 a byte before the body (the client writes
		 * a 0 and fills it in once the body is written). Each row is a size, then its opcodes.
		 * The walk (164, 248, 98: ActionQueue.findRoute) is the one writer whose opcode is not a
		 * constant.
		 * 186's only writer (TaskQueue.sendContinueOption) leaves its 6 bytes out
		 * when asked to.
		 */
		static final int[][] CLIENT_SIZE_ROWS = {
			{ 0, 10, 13, 47 },
			{ 1, 76 },
			{ 2, 102, 118, 126, 129, 137, 140, 145, 168, 173, 177, 193, 217, 255 },
			{ 3, 11 },
			{ 4, 73, 115, 160, 204 },
			{ 6, 23, 34, 35, 38, 39, 41, 48, 62, 66, 132, 150, 165, 167, 186, 194, 197, 202, 208, 226, 239, 246 },
			{ 8, 43, 52, 68, 78, 95, 113, 119, 125, 141, 166, 189, 200, 209, 211, 252, 253, 254 },
			{ 9, 172 },
			{ 10, 32, 101 },
			{ 12, 31, 57, 231, 247 },
			{ 14, 2, 196, 240 },
			{ 16, 109 },
			{ -1, 3, 56, 98, 107, 164, 181, 221, 248, 251 },
		};
		/** CLIENT_SIZE_ROWS by opcode; -2 for an opcode the client never sends. */
		static final int[] CLIENT_SIZES = new int[256];
		static {
			java.util.Arrays.fill(CLIENT_SIZES, -2);
			for (int[] row : CLIENT_SIZE_ROWS) {
				for (int i = 1; i < row.length; i++) {
					CLIENT_SIZES[row[i]] = row[0];
				}
			}
		}
		/** The world a friend in game is on, in the friends list (119): the clients are started as world 1. */
		static final int WORLD = 1;
		/** The region's south-west tile: six chunks below the start tile's chunk. */
		static final int BASE_X = ((Login.START_X >> 3) - 6) * 8;
		static final int BASE_Y = ((Login.START_Y >> 3) - 6) * 8;
		/** The players in game, in the order they came in; guarded by itself. */
		static final java.util.List<Game> world = new java.util.ArrayList<>();
		/** Each account's friends and ignored names (base 37), while the stand-in runs; guarded by world. */
		static final java.util.Map<Long, java.util.List<Long>> friends = new java.util.HashMap<>();
		static final java.util.Map<Long, java.util.List<Long>> ignores = new java.util.HashMap<>();
		/** The last private message id given (111 carries it, the client drops ids it has had). */
		static final AtomicInteger messages = new AtomicInteger();

		/** The connection and its ciphers: a reconnect (resume) gives the session new ones. */
		Socket socket;
		OutputStream out;
		Isaac cipher;
		/** The client's cipher, for the opcodes it sends. */
		Isaac fromClient;
		final int index;
		final long name;
		/**
		 * Where this player stands: each player starts on a tile of its own beside the start
		 * tile and walks from there (walk, stepTo); guarded by this.
		 */
		int tileX;
		int tileY;
		/** The turning points of the way the player walks, the next one first; guarded by this. */
		final java.util.ArrayDeque<int[]> route = new java.util.ArrayDeque<>();
		/** The tick the player's steps are taken up to; guarded by this. */
		long stepped;
		/** The tile this client last put its player on; seenX is -1 before the first update. */
		int seenX = -1;
		int seenY;
		/** The other players this client knows, in the client's own order, with the tile it last put each on. */
		final java.util.Map<Game, int[]> known = new java.util.LinkedHashMap<>();
		/** The inventory's slots: item id + 1 (0 empty) and amount, as the client's container holds them. */
		final int[] inventory = new int[Contents.INVENTORY_SLOTS];
		final int[] amounts = new int[Contents.INVENTORY_SLOTS];
		/** Where this client last saw the creature; creatureX is -1 while it does not know it. */
		int creatureX = -1;
		int creatureY;
		volatile boolean running;
		Thread thread;
		/** Packets for the next tick, sent before its updates (opcode, body); guarded by itself. */
		final java.util.List<Object[]> queued = new java.util.ArrayList<>();
		/** Public chat for the next player update: the chat block by speaker; guarded by itself. */
		final java.util.Map<Game, byte[]> heard = new java.util.HashMap<>();
		/** The chat modes the client last sent (11): public, private, trade. */
		final int[] chatModes = new int[3];
		/**
		 * What ::show puts on this player for its next update: a hit (type, damage) and its new
		 * icons (the skull and the head icon, -1 none, sent in the appearance); guarded by heard.
		 */
		int[] hit;
		boolean looks;
		int skull = -1;
		int headIcon = -1;
		/** The sequence this client's next update gives its player (showMotion), -1 for none. */
		volatile int action = -1;

		Game(Socket socket, OutputStream out, Isaac cipher, Isaac fromClient, int index, long name) {
			this.socket = socket;
			this.out = out;
			this.cipher = cipher;
			this.fromClient = fromClient;
			this.index = index;
			this.name = name;
			tileX = Login.START_X + (index - 1) % 4;
			tileY = Login.START_Y;
			stepped = (System.currentTimeMillis() - EPOCH) / TICK;
			int[][] items = { { Contents.CRATE_ITEM, 1 }, { Contents.TOKEN_ITEM, 500 }, { Contents.FIGURE_ITEM, 1 } };
			for (int slot = 0; slot < items.length; slot++) {
				inventory[slot] = items[slot][0] + 1;
				amounts[slot] = items[slot][1];
			}
		}

		/** Sends the opening packets, joins the world and starts the tick. */
		void start() throws IOException {
			opening();
			reflectionCheck();
			queue(187, song(Contents.SONG));
			running = true;
			synchronized (world) {
				world.add(this);
				lists();
				tellFriends(WORLD);
			}
			thread = new Thread(this::run, "game " + index);
			thread.setDaemon(true);
			thread.start();
		}

		void stop() {
			running = false;
			synchronized (world) {
				world.remove(this);
				tellFriends(0);
			}
			if (thread != null) {
				thread.interrupt();
			}
		}

		void run() {
			long tick = (System.currentTimeMillis() - EPOCH) / TICK + 1;
			try {
				while (running) {
					long wait = EPOCH + tick * TICK - System.currentTimeMillis();
					if (wait > 0) {
						Thread.sleep(wait);
					}
					if (tick % EFFECT_TICKS == 0) {
						queue(15, soundEffect(Contents.EFFECT));
					}
					if (closeTicks > 0 && --closeTicks == 0) {
						queue(253, new byte[0]);
					}
					java.util.List<Game> players;
					synchronized (world) {
						players = new java.util.ArrayList<>(world);
					}
					ByteArrayOutputStream packets = new ByteArrayOutputStream();
					synchronized (queued) {
						for (Object[] q : queued) {
							packets.write(packet((Integer) q[0], (byte[]) q[1]));
						}
						queued.clear();
					}
					packets.write(packet(90, playerUpdate(players, tick)));
					packets.write(packet(91, creatureUpdate(tick)));
					out.write(packets.toByteArray());
					out.flush();
					// a tick missed (a slow client) is skipped, not caught up
					tick = Math.max(tick + 1, (System.currentTimeMillis() - EPOCH) / TICK + 1);
				}
			} catch (InterruptedException | IOException e) {
				// logged out, or the client went away
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}

		/** The opcode through the cipher, the size the client's table asks for, the body. */
		byte[] packet(int opcode, byte[] body) {
			int size = SIZES.get(opcode);
			if (size >= 0 && size != body.length) {
				throw new IllegalStateException("opcode " + opcode + ": " + body.length + " bytes, not " + size);
			}
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			packet.write(opcode + cipher.next());
			if (size == -1) {
				packet.write(body.length);
			} else if (size == -2) {
				writeShort(packet, body.length);
			}
			packet.write(body, 0, body.length);
			return packet.toByteArray();
		}

		/**
		 * What a game opens with: an interface in each side tab (135: u16 LE interface, u8+128
		 * tab), every skill (118: int experience, u8+128 level, u8+128 skill), run energy (195:
		 * u8), the inventory (50: int component, u16 container, u16 count, per slot u16+128 item
		 * id + 1 and u8 negated amount, 255 escaping to an LE int), a config value (162: u16 LE
		 * varp, int in the middle byte order) and a game message (188: string).
		 */
		void opening() throws IOException {
			ByteArrayOutputStream packets = new ByteArrayOutputStream();
			for (int tab = 0; tab < Contents.TAB_INTERFACES.length; tab++) {
				Bytes body = new Bytes();
				body.shortLE(Contents.TAB_INTERFACES[tab]);
				body.byteAdd(tab);
				packets.write(packet(135, body.toByteArray()));
			}
			for (int skill = 0; skill < Contents.SKILLS; skill++) {
				Bytes body = new Bytes();
				body.integer(Contents.experience(skill));
				body.byteAdd(Contents.level(Contents.experience(skill)));
				body.byteAdd(skill);
				packets.write(packet(118, body.toByteArray()));
			}
			packets.write(packet(195, new byte[] { 100 }));
			Bytes container = new Bytes();
			container.integer(Contents.INVENTORY_INTERFACE << 16 | Contents.INVENTORY_COMPONENT);
			container.shortBE(Contents.INVENTORY_CONTAINER);
			container.shortBE(inventory.length);
			for (int slot = 0; slot < inventory.length; slot++) {
				container.shortAdd(inventory[slot]);
				if (amounts[slot] < 255) {
					container.byteNeg(amounts[slot]);
				} else {
					container.byteNeg(255);
					container.intLE(amounts[slot]);
				}
			}
			packets.write(packet(50, container.toByteArray()));
			Bytes varp = new Bytes();
			varp.shortLE(Contents.VARP);
			varp.intMiddle(1);
			packets.write(packet(162, varp.toByteArray()));
			Bytes message = new Bytes();
			message.string("Welcome. This world is a stand-in.");
			packets.write(packet(188, message.toByteArray()));
			out.write(packets.toByteArray());
			out.flush();
		}

		/**
		 * The player update as the client reads it (opcode 90), for a tick. Bit access: this
		 * player (1 bit changed; then 2 bits type: 3 placed, with 1 bit update block follows, 2
		 * bits plane, 7 bits x and 7 bits y in the region, 1 bit teleport between them after x;
		 * 1 one step, with 3 bits direction and 1 bit update block follows); 8 bits count of
		 * known players, each 1 bit changed (then 2 bits type, 1 one step as above, 3 removes);
		 * then per player new to this client 11 bits index, 1 bit teleport, 5 bits y offset, 3
		 * bits facing, 5 bits x offset, 1 bit update block follows; 2047 in 11 bits ends the list
		 * where the client would read on. A player with an update block and nothing else to say
		 * is changed with type 0. Then the update blocks in the order flagged (update). Each
		 * player is where its steps up to the tick took it (stepTo); one the client last saw
		 * further than a step away (ticks it missed) is placed again, or removed and added again.
		 */
		byte[] playerUpdate(java.util.List<Game> players, long tick) {
			Bytes bits = new Bytes();
			Bytes blocks = new Bytes();
			java.util.Map<Game, byte[]> chat;
			int[] hurt;
			boolean looked;
			synchronized (heard) {
				chat = new java.util.HashMap<>(heard);
				heard.clear();
				hurt = hit;
				looked = looks;
				hit = null;
				looks = false;
			}
			int[] at = stepTo(tick);
			byte[] said = chat.get(this);
			int sequence = action;
			action = -1;
			boolean flagged = said != null || hurt != null || looked || sequence != -1;
			if (seenX == -1 || Math.abs(at[0] - seenX) > 1 || Math.abs(at[1] - seenY) > 1) {
				boolean first = seenX == -1;
				bits.bits(1, 1);
				bits.bits(2, 3);
				bits.bits(1, first || flagged ? 1 : 0);
				bits.bits(2, Login.START_PLANE);
				bits.bits(7, at[0] - BASE_X);
				bits.bits(1, 1);
				bits.bits(7, at[1] - BASE_Y);
				if (first || flagged) {
					update(blocks, this, said, first || looked, hurt, sequence);
				}
			} else if (at[0] != seenX || at[1] != seenY) {
				bits.bits(1, 1);
				bits.bits(2, 1);
				bits.bits(3, direction(at[0] - seenX, at[1] - seenY));
				bits.bits(1, flagged ? 1 : 0);
				if (flagged) {
					update(blocks, this, said, looked, hurt, sequence);
				}
			} else if (flagged) {
				bits.bits(1, 1);
				bits.bits(2, 0);
				update(blocks, this, said, looked, hurt, sequence);
			} else {
				bits.bits(1, 0);
			}
			seenX = at[0];
			seenY = at[1];
			bits.bits(8, known.size());
			for (java.util.Iterator<java.util.Map.Entry<Game, int[]>> it = known.entrySet().iterator(); it.hasNext();) {
				java.util.Map.Entry<Game, int[]> entry = it.next();
				Game other = entry.getKey();
				int[] now = other.stepTo(tick);
				int dx = now[0] - entry.getValue()[0];
				int dy = now[1] - entry.getValue()[1];
				if (players.contains(other) && near(now[0], now[1]) && Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
					byte[] spoken = chat.get(other);
					if (dx != 0 || dy != 0) {
						bits.bits(1, 1);
						bits.bits(2, 1);
						bits.bits(3, direction(dx, dy));
						bits.bits(1, spoken != null ? 1 : 0);
					} else if (spoken != null) {
						bits.bits(1, 1);
						bits.bits(2, 0);
					} else {
						bits.bits(1, 0);
					}
					if (spoken != null) {
						update(blocks, other, spoken, false, null, -1);
					}
					entry.setValue(now);
				} else {
					bits.bits(1, 1);
					bits.bits(2, 3);
					it.remove();
				}
			}
			for (Game other : players) {
				if (other == this || known.containsKey(other) || known.size() >= 255) {
					continue;
				}
				int[] now = other.stepTo(tick);
				if (near(now[0], now[1])) {
					bits.bits(11, other.index);
					bits.bits(1, 1);
					bits.bits(5, now[1] - seenY);
					bits.bits(3, 1);
					bits.bits(5, now[0] - seenX);
					bits.bits(1, 1);
					known.put(other, now);
					// no chat here: the client shows chat only from a player whose name it has,
					// and the name comes in the appearance, after the chat block
					update(blocks, other, null, true, null, -1);
				}
			}
			return close(bits, 11, 2047, 11, blocks);
		}

		/**
		 * Takes this player's steps up to tick, a tile a tick (straight or diagonal) towards the
		 * next turning point of its route, and gives the tile it stands on then. Each tick's step
		 * is taken once, by whichever player's update asks first.
		 */
		synchronized int[] stepTo(long tick) {
			while (stepped < tick) {
				int[] point = route.peek();
				if (point == null) {
					stepped = tick;
					break;
				}
				tileX += Integer.signum(point[0] - tileX);
				tileY += Integer.signum(point[1] - tileY);
				if (tileX == point[0] && tileY == point[1]) {
					route.poll();
				}
				stepped++;
			}
			return new int[] { tileX, tileY };
		}

		/**
		 * One player's update blocks, in the order LoginCache.decodePlayerUpdate reads them: u8
		 * mask, then 0x40 public chat (chatBlock's bytes), 0x20 a sequence (u16 LE, the low byte
		 * + 128; u8 128 - delay), then 0x2 the appearance, then 0x8 a hit (u8+128 type, u8 128 -
		 * damage, u8 negated health, u8 128 - most health).
		 */
		static void update(Bytes blocks, Game player, byte[] chat, boolean appearance, int[] hit, int sequence) {
			blocks.u8((chat != null ? 0x40 : 0) | (sequence != -1 ? 0x20 : 0) | (appearance ? 0x2 : 0) | (hit != null ? 0x8 : 0));
			if (chat != null) {
				blocks.bytes(chat);
			}
			if (sequence != -1) {
				blocks.u8(sequence + 128);
				blocks.u8(sequence >> 8);
				blocks.u8(128);
			}
			if (appearance) {
				appearance(blocks, player);
			}
			if (hit != null) {
				blocks.byteAdd(hit[0]);
				blocks.u8(128 - hit[1]);
				blocks.byteNeg(10 - hit[1]);
				blocks.u8(128 - 10);
			}
		}

		/**
		 * An appearance update block: u8 size, then u8 body type, two signed icon
		 * bytes (the skull and the head icon, -1 none), 12 worn slots (0 empty, else u16: 512 + item), 5 colour indices,
		 * 7 u16 movement sequences (stand, turn, walk, turn about, turn right, turn left, run),
		 * long name, u8 combat level, u16 skill total.
		 */
		static void appearance(Bytes blocks, Game player) {
			Bytes look = new Bytes();
			look.u8(0);
			look.u8(player.skull);
			look.u8(player.headIcon);
			for (int slot = 0; slot < 12; slot++) {
				if (slot == Contents.FIGURE_SLOT) {
					look.shortBE(512 + Contents.FIGURE_ITEM);
				} else {
					look.u8(0);
				}
			}
			for (int colour = 0; colour < 5; colour++) {
				look.u8(0);
			}
			int[] sequences = { Contents.STAND_SEQUENCE, Contents.STAND_SEQUENCE, Contents.WALK_SEQUENCE, Contents.WALK_SEQUENCE, Contents.WALK_SEQUENCE, Contents.WALK_SEQUENCE, Contents.WALK_SEQUENCE };
			for (int sequence : sequences) {
				look.shortBE(sequence);
			}
			look.integer((int) (player.name >> 32));
			look.integer((int) player.name);
			look.u8(3);
			int total = 0;
			for (int skill = 0; skill < Contents.SKILLS; skill++) {
				total += Contents.level(Contents.experience(skill));
			}
			look.shortBE(total);
			blocks.u8(look.size());
			blocks.bytes(look.toByteArray());
		}

		/**
		 * The creature update as the client reads it (opcode 91). Bit access: 8 bits count of
		 * known creatures, each 1 bit changed, then 2 bits type (0 update block only, 1 one step:
		 * 3 bits direction and 1 bit update block follows, 3 removes); then per creature new to
		 * this client 15 bits index, 3 bits facing, 1 bit teleport, 5 bits y offset, 13 bits
		 * definition, 5 bits x offset, 1 bit update block; 32767 in 15 bits ends the list where the
		 * client would read on. Then per flagged creature u8 mask and its blocks: 0x8 graphic (u16
		 * LE id, int in the middle byte order: height << 16 | delay), 0x1 sequence (u16+128 id,
		 * 128 - delay).
		 */
		byte[] creatureUpdate(long tick) {
			int[] at = Creature.at(tick);
			boolean acting = Creature.acting(tick);
			boolean near = near(at[0], at[1]);
			Bytes bits = new Bytes();
			Bytes blocks = new Bytes();
			boolean add = false;
			bits.bits(8, creatureX == -1 ? 0 : 1);
			if (creatureX != -1) {
				int dx = at[0] - creatureX;
				int dy = at[1] - creatureY;
				if (!near || Math.abs(dx) > 1 || Math.abs(dy) > 1) {
					bits.bits(1, 1);
					bits.bits(2, 3);
					creatureX = -1;
					add = near;
				} else if (dx != 0 || dy != 0) {
					bits.bits(1, 1);
					bits.bits(2, 1);
					bits.bits(3, direction(dx, dy));
					bits.bits(1, acting ? 1 : 0);
				} else if (acting) {
					bits.bits(1, 1);
					bits.bits(2, 0);
				} else {
					bits.bits(1, 0);
				}
			} else {
				add = near;
			}
			if (add) {
				bits.bits(15, Creature.INDEX);
				bits.bits(3, 1);
				bits.bits(1, 1);
				bits.bits(5, at[1] - seenY);
				bits.bits(13, Contents.CREATURE);
				bits.bits(5, at[0] - seenX);
				bits.bits(1, acting ? 1 : 0);
			}
			if (near) {
				creatureX = at[0];
				creatureY = at[1];
			}
			if (near && acting) {
				blocks.u8(0x8 | 0x1);
				blocks.shortLE(Contents.GRAPHIC);
				blocks.intMiddle(0);
				blocks.shortAdd(Contents.ACTION_SEQUENCE);
				blocks.u8(128);
			}
			return close(bits, 15, 32767, 27, blocks);
		}

		/** Whether a tile is in the range of a 5-bit offset from the tile this client has its player on. */
		boolean near(int x, int y) {
			return x - seenX >= -16 && x - seenX <= 15 && y - seenY >= -16 && y - seenY <= 15;
		}

		/**
		 * Ends the bit access and adds the update blocks. The client reads another entry while
		 * at least `least` bits of the packet are left after its bit position: the end marker goes
		 * in only when it would, or the blocks would be read as an entry.
		 */
		static byte[] close(Bytes bits, int width, int end, int least, Bytes blocks) {
			if (((bits.bitCount() + 7) / 8 + blocks.size()) * 8 - bits.bitCount() >= least) {
				bits.bits(width, end);
			}
			bits.bytes(blocks.toByteArray());
			return bits.toByteArray();
		}

		/** The client's step direction codes: 0..2 north-west, north, north-east, 3 west, 4 east, 5..7 south-west, south, south-east. */
		static int direction(int dx, int dy) {
			if (dy == 1) {
				return dx + 1;
			}
			if (dy == 0) {
				return dx < 0 ? 3 : 4;
			}
			return dx + 6;
		}

		/** How often a sound effect is played: every so many ticks. */
		static final int EFFECT_TICKS = 10;

		/** The song packet (187): the song id as readUShortLEAdd reads it, low byte + 128 first. */
		static byte[] song(int id) {
			Bytes body = new Bytes();
			body.u8(id + 128);
			body.u8(id >> 8);
			return body.toByteArray();
		}

		/** The sound effect packet (15): u16 effect id, u8 times it plays, u16 delay in ticks. */
		static byte[] soundEffect(int id) {
			Bytes body = new Bytes();
			body.shortBE(id);
			body.u8(1);
			body.shortBE(0);
			return body.toByteArray();
		}

		/** Queues a packet for this player's next tick. */
		void queue(int opcode, byte[] body) {
			synchronized (queued) {
				queued.add(new Object[] { opcode, body });
			}
		}

		// ---- connection lost, reconnect and logout; the reflection check

		/** The sessions whose connection was lost, held for a reconnect, by name; guarded by Login.online. */
		static final java.util.Map<Long, Game> held = new java.util.HashMap<>();
		/** Until when this session is held (Login.end). */
		long heldUntil;
		/** Set once the stand-in has sent the logout (35): the session ends with the connection. */
		volatile boolean loggedOut;

		/**
		 * Goes on with a held session on the connection of a reconnect, with its ciphers: the
		 * client has kept its interfaces, lists and what it knows of the players and the
		 * creature, so the ticks just go on from where this session is.
		 */
		void resume(Socket socket, OutputStream out, Isaac cipher, Isaac fromClient) {
			// the lost connection's tick has stopped (stop) and closes that socket: wait for it
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			this.socket = socket;
			this.out = out;
			this.cipher = cipher;
			this.fromClient = fromClient;
			running = true;
			synchronized (world) {
				world.add(this);
				tellFriends(WORLD);
			}
			thread = new Thread(this::run, "game " + index);
			thread.setDaemon(true);
			thread.start();
		}

		/** The command ::drop: the stand-in closes the connection as a lost one; the session is held (Login.end). */
		void drop() {
			System.out.println("player " + index + ": dropping its connection");
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}

		/**
		 * Logs the player out: the logout packet (35, no body) with the next tick. The client goes
		 * back to the title screen (FogSettings.resetGameState) and closes the connection; the
		 * session then ends. The answer to the logout button (LOGOUT_BUTTON) and to the client's
		 * idle packet (47, sent when neither keys nor mouse were used for 4500 of its ticks).
		 */
		void logout(String cause) {
			System.out.println("player " + index + " logs out (" + cause + ")");
			loggedOut = true;
			queue(35, new byte[0]);
		}

		/** The kinds of the reflection check's checks, and what each asks, as reflectionCheck sends them. */
		static final int[] CHECK_KINDS = { 0, 3 };
		static final String[] CHECK_NAMES = { "field GameState.gameState", "AudioTaskQueue.classForName(\"client\")" };
		/** The id of the reflection check sent (reflectionCheck), for its answer. */
		int checkId = -1;

		/**
		 * The reflection check sent once after a login (5: u16 size; IntLookupTable.readMethodTable
		 * reads it): u8 count, u16 id, per check u8 kind, the class and the member name, each
		 * ending in a 0 byte. Kinds 0 (read a static int field), 1 (set one, then a u16 value)
		 * and 2 (a field's modifiers) name a field; kinds 3 (call a static method) and 4 (a
		 * method's modifiers) a method, then u8 parameter count and each parameter's class name,
		 * and for 3 each argument as u16 length and the object serialized. Asked: the client's
		 * game state (kind 0; 30 in game), and its class lookup called with "client" (kind 3;
		 * it returns a Class, an object neither a number nor text).
		 */
		void reflectionCheck() throws IOException {
			checkId = Login.random.nextInt(65536);
			Bytes check = new Bytes();
			check.u8(CHECK_KINDS.length);
			check.shortBE(checkId);
			check.u8(0);
			check.string("GameState");
			check.string("gameState");
			check.u8(3);
			check.string("AudioTaskQueue");
			check.string("classForName");
			check.u8(1);
			check.string("java.lang.String");
			ByteArrayOutputStream argument = new ByteArrayOutputStream();
			try (java.io.ObjectOutputStream stream = new java.io.ObjectOutputStream(argument)) {
				stream.writeObject("client");
			}
			check.shortBE(argument.size());
			check.bytes(argument.toByteArray());
			queue(5, check.toByteArray());
		}

		/**
		 * The answer to the reflection check (107, client.processReflectionChecks): int id, per
		 * check a byte below 0 for an error (-1 to -6 finding the class or member, -10 to -21
		 * reading, setting or calling it: the exception's kind), else per kind: 0 u8 0 and the
		 * int value; 1 u8 0; 2 and 4 u8 0 and the int modifiers; 3 u8 0 (null), 1 and a long (a
		 * number), 2 and text ending in 0, or 4 (another object). Then the CRC-32 of the id and the
		 * answers. Printed, decoded by the kinds asked.
		 */
		void reflectionAnswer(java.nio.ByteBuffer body) {
			int id = body.getInt();
			StringBuilder answer = new StringBuilder("player " + index + " reflection answer " + id);
			if (id != checkId) {
				System.out.println(answer + ": no check of this id was sent");
				return;
			}
			for (int i = 0; i < CHECK_KINDS.length; i++) {
				answer.append(i == 0 ? ": " : "; ").append(CHECK_NAMES[i]).append(' ');
				int code = body.get();
				if (code < 0) {
					answer.append("error ").append(code);
				} else if (CHECK_KINDS[i] == 0) {
					answer.append("= ").append(body.getInt());
				} else if (CHECK_KINDS[i] == 1) {
					answer.append("set");
				} else if (CHECK_KINDS[i] == 2 || CHECK_KINDS[i] == 4) {
					answer.append("modifiers ").append(java.lang.reflect.Modifier.toString(body.getInt()));
				} else if (code == 0) {
					answer.append("returned null");
				} else if (code == 1) {
					answer.append("returned the number ").append(body.getLong());
				} else if (code == 2) {
					StringBuilder text = new StringBuilder();
					for (byte b; (b = body.get()) != 0;) {
						text.append((char) (b & 0xff));
					}
					answer.append("returned the text \"").append(text).append('"');
				} else {
					answer.append("returned an object, neither a number nor text");
				}
			}
			CRC32 crc = new CRC32();
			crc.update(body.array(), 0, body.position());
			answer.append(body.getInt() == (int) crc.getValue() ? "; CRC-32 right" : "; CRC-32 wrong");
			checkId = -1;
			System.out.println(answer);
		}

		// ---- what the client sends

		/**
		 * Reads the client's packets until it goes: the opcode through the client's cipher, the
		 * size CLIENT_SIZES gives it (for -1 a byte before the body), the body, then handle. After
		 * an opcode the client has no writer for the packets can no longer be told apart: the rest
		 * is read and dropped.
		 */
		void read(DataInputStream in) throws IOException {
			try {
				for (;;) {
					int opcode = (in.readUnsignedByte() - fromClient.next()) & 0xff;
					int size = CLIENT_SIZES[opcode];
					if (size == -2) {
						System.out.println("player " + index + " sent opcode " + opcode + ", which the client does not write; the rest is dropped");
						byte[] dropped = new byte[512];
						while (in.read(dropped) != -1) {
						}
						return;
					}
					byte[] body = new byte[size == -1 ? in.readUnsignedByte() : size];
					in.readFully(body);
					handle(opcode, java.nio.ByteBuffer.wrap(body));
				}
			} catch (java.io.EOFException e) {
				// the client went away
			}
		}

		/** One client packet, by opcode; an opcode not here is read and dropped. */
		void handle(int opcode, java.nio.ByteBuffer body) {
			switch (opcode) {
			case 3:
				publicChat(body);
				break;
			case 56:
				command(body);
				break;
			case 107:
				reflectionAnswer(body);
				break;
			case 47:
				logout("idle");
				break;
			case 251:
				privateMessage(body);
				break;
			case 11:
				chatModes(body);
				break;
			case 209:
				addFriend(body.getLong());
				break;
			case 211:
				removeFriend(body.getLong());
				break;
			case 252:
				addIgnore(body.getLong());
				break;
			case 254:
				removeIgnore(body.getLong());
				break;
			case 164:
			case 248:
			case 98:
				walk(body);
				break;
			case 177:
			case 102:
			case 145:
			case 193:
			case 217:
				creatureOption(opcode, body);
				break;
			case 255:
				examineCreature(body);
				break;
			case 172:
				swapItems(body);
				break;
			case 197:
			case 34:
			case 35:
			case 41:
			case 165:
			case 167:
			case 194:
			case 132:
			case 150:
			case 239:
				componentAction(opcode, body);
				break;
			case 115:
				button(body);
				break;
			case 73:
				System.out.println("player " + index + " amount: " + body.getInt());
				break;
			case 253:
				System.out.println("player " + index + " name: " + nameText(body.getLong()));
				break;
			case 76:
				System.out.println("player " + index + " focus " + (body.get() == 1 ? "back in the window" : "left the window"));
				break;
			default:
				break;
			}
		}

		// ---- walking, the creature's options, the inventory and the interface buttons

		/**
		 * A walk (164 a click in the scene, 248 on the minimap, 98 on the way to something): u16
		 * x and u16 y of the first turning point, then s8 x and s8 y of each other one less the
		 * first's, the last the tile walked to (ActionQueue.findRoute). It replaces the way the
		 * player was walking; stepTo walks it.
		 */
		void walk(java.nio.ByteBuffer body) {
			int x = body.getShort() & 0xffff;
			int y = body.getShort() & 0xffff;
			synchronized (this) {
				route.clear();
				route.add(new int[] { x, y });
				while (body.remaining() >= 2) {
					route.add(new int[] { x + body.get(), y + body.get() });
				}
			}
		}

		/** The opcodes of a creature's options 0 to 4 (ActionHandler.dispatchMenuAction). */
		static final int[] CREATURE_OPTIONS = { 177, 102, 145, 193, 217 };

		/**
		 * A creature's option, sent after the walk to it: 177 option 0 (u16 LE index), 102
		 * option 1 (u16), 145, 193 and 217 options 2 to 4 (u16 LE, the low byte + 128). The
		 * creature's option 0 (Talk-to) is answered with a game message naming it; the others
		 * it does not offer, and are logged.
		 */
		void creatureOption(int opcode, java.nio.ByteBuffer body) {
			int low = body.get() & 0xff;
			int high = body.get() & 0xff;
			int creature = opcode == 102 ? low << 8 | high : opcode == 177 ? high << 8 | low : high << 8 | (low - 128 & 0xff);
			int option = 0;
			while (CREATURE_OPTIONS[option] != opcode) {
				option++;
			}
			if (creature == Creature.INDEX && option == 0) {
				message(Contents.CREATURE_NAME + ": I walk my round here, and that is all I do.");
			} else {
				System.out.println("player " + index + ": option " + option + " on creature " + creature);
			}
		}

		/** Examine a creature (255): u16 LE definition, the low byte + 128; answered with a game message. */
		void examineCreature(java.nio.ByteBuffer body) {
			int definition = body.get() - 128 & 0xff | (body.get() & 0xff) << 8;
			if (definition == Contents.CREATURE) {
				message("The " + Contents.CREATURE_NAME.toLowerCase() + ", a figure that walks a round of tiles.");
			} else {
				System.out.println("player " + index + ": examine creature definition " + definition);
			}
		}

		/** Queues a game message (188: string) for the next tick. */
		void message(String text) {
			Bytes message = new Bytes();
			message.string(text);
			queue(188, message.toByteArray());
		}

		/**
		 * An item dragged onto another slot (172): u16 from-slot (the low byte + 128), int LE
		 * component, u8 insert, u16 LE to-slot. The client has moved its items already; the
		 * stand-in does the same to the inventory's slots: swaps the two, or with insert set
		 * moves the item to the slot and the ones between a slot along (GameLogic, on release).
		 */
		void swapItems(java.nio.ByteBuffer body) {
			int from = (body.get() & 0xff) << 8 | (body.get() - 128 & 0xff);
			int component = Integer.reverseBytes(body.getInt());
			boolean insert = body.get() == 1;
			int to = body.get() & 0xff | (body.get() & 0xff) << 8;
			if (component != (Contents.INVENTORY_INTERFACE << 16 | Contents.INVENTORY_COMPONENT) || from >= inventory.length || to >= inventory.length) {
				System.out.println("player " + index + ": items moved on component " + (component >> 16) + ":" + (component & 0xffff) + ", which holds none");
				return;
			}
			if (insert) {
				for (int step = from > to ? -1 : 1; from != to; from += step) {
					swapSlots(from, from + step);
				}
			} else {
				swapSlots(from, to);
			}
		}

		void swapSlots(int a, int b) {
			int item = inventory[a];
			inventory[a] = inventory[b];
			inventory[b] = item;
			int amount = amounts[a];
			amounts[a] = amounts[b];
			amounts[b] = amount;
		}

		/** The opcodes of a component's actions 1 to 10 (MillisTimer.sendWidgetAction). */
		static final int[] COMPONENT_ACTIONS = { 197, 34, 35, 41, 165, 167, 194, 132, 150, 239 };

		/** A component's action (COMPONENT_ACTIONS): int component, u16 child (65535 none). The stand-in's interfaces offer none; it is logged. */
		void componentAction(int opcode, java.nio.ByteBuffer body) {
			int component = body.getInt();
			int child = body.getShort();
			int action = 1;
			while (COMPONENT_ACTIONS[action - 1] != opcode) {
				action++;
			}
			System.out.println("player " + index + ": action " + action + " on component " + (component >> 16) + ":" + (component & 0xffff) + " child " + child);
		}

		/** A button (115): int component. The logout tab's button logs out; another is logged. */
		void button(java.nio.ByteBuffer body) {
			int component = body.getInt();
			if (component == (Contents.TAB_INTERFACES[Contents.LOGOUT_TAB] << 16 | Contents.LOGOUT_BUTTON)) {
				logout("the logout button");
				return;
			}
			System.out.println("player " + index + ": button " + (component >> 16) + ":" + (component & 0xffff));
		}

		// ---- chat and social: public chat, commands, private messages, friends and ignores

		/**
		 * Public chat (3): u8 colour, u8 effect, then the text as the client's text codec wrote
		 * it (smart character count, the codes), relayed as it came. Every player in game gets
		 * it for its next player update, which shows it on the players the client knows, the
		 * speaker among them (playerUpdate).
		 */
		void publicChat(java.nio.ByteBuffer body) {
			int colour = body.get() & 0xff;
			int effect = body.get() & 0xff;
			byte[] text = new byte[body.remaining()];
			body.get(text);
			byte[] block = chatBlock(colour, effect, text);
			synchronized (world) {
				for (Game player : world) {
					synchronized (player.heard) {
						player.heard.put(this, block);
					}
				}
			}
		}

		/** The player update's chat block (0x40): u16 effect << 8 | colour, u8 rank negated (0), u8 size negated, the text. */
		static byte[] chatBlock(int colour, int effect, byte[] text) {
			Bytes block = new Bytes();
			block.shortBE(effect << 8 | colour);
			block.byteNeg(0);
			block.byteNeg(text.length);
			block.bytes(text);
			return block.toByteArray();
		}

		/** Ticks left until the interface ::full or ::show opened is closed again, 0 while none is open. */
		int closeTicks;

		/**
		 * A :: command (56): the line after the colons and a 0, logged; drop, full, split, flash,
		 * update and show do as they say, amount and name open the chat box's amount (62) and
		 * name (98) prompt, whose answers (73: int; 253: long name) are printed.
		 */
		void command(java.nio.ByteBuffer body) {
			String line = new String(body.array(), 0, Math.max(0, body.limit() - 1), java.nio.charset.StandardCharsets.ISO_8859_1);
			System.out.println("player " + index + " command: " + line);
			if (line.equals("drop")) {
				drop();
			}
			if (line.equals("amount") || line.equals("name")) {
				queue(line.equals("amount") ? 62 : 98, new byte[0]);
			}
			// the full-screen interface (159: u16 add interface, u16 add side overlay) for ten ticks,
			// then 253 closes every interface, which takes the client back to the game view
			if (line.equals("full")) {
				Bytes full = new Bytes();
				full.shortAdd(Contents.FULL_SCREEN);
				full.shortAdd(Contents.FULL_SCREEN_SIDE);
				queue(159, full.toByteArray());
				closeTicks = 10;
			}
			// split private chat on: the config value (162) of the variable whose type is 8
			if (line.equals("split")) {
				Bytes varp = new Bytes();
				varp.shortLE(Contents.SPLIT_VARP);
				varp.intMiddle(1);
				queue(162, varp.toByteArray());
			}
			// a flashing tab (254: u8 negated tab)
			if (line.equals("flash")) {
				Bytes tab = new Bytes();
				tab.byteNeg(Contents.FLASH_TAB);
				queue(254, tab.toByteArray());
			}
			// a system update in 300 ticks (58: u16 LE, low byte + 128, in ticks)
			if (line.equals("update")) {
				queue(58, new byte[] { (byte) (300 + 128), (byte) (300 >> 8) });
			}
			if (line.equals("show")) {
				showOverheads();
				showMotion();
			}
		}

		/**
		 * ::show, the marks over the view: a hit splat (0x8), a skull and a head icon (in the
		 * appearance) on this player; a hint arrow (1: u8 type; 1 a creature, u16 index; 2 a
		 * tile's centre, u16 x, u16 y, u8 height) on Walker, and five ticks later on the tile
		 * north of the start tile (the client keeps one hint); the crate as a spot animation on
		 * the tile east of the start tile (247: the 8 x 8 zone holding it, u8 128 - y and u8
		 * negated x in the region; 122: u8 x << 4 | y in the zone, u16 graphic, u8 height, u16
		 * delay).
		 */
		void showOverheads() {
			synchronized (heard) {
				hit = new int[] { 1, 3 };
				skull = 0;
				headIcon = 2;
				looks = true;
			}
			Bytes walker = new Bytes();
			walker.u8(1);
			walker.shortBE(Creature.INDEX);
			queue(1, walker.toByteArray());
			Bytes tile = new Bytes();
			tile.u8(2);
			tile.shortBE(Login.START_X);
			tile.shortBE(Login.START_Y + 1);
			tile.u8(60);
			java.util.concurrent.CompletableFuture.delayedExecutor(5 * TICK, java.util.concurrent.TimeUnit.MILLISECONDS)
					.execute(() -> queue(1, tile.toByteArray()));
			int x = Login.START_X + 1 - BASE_X;
			int y = Login.START_Y - BASE_Y;
			queue(247, new byte[] { (byte) (128 - (y & ~7)), (byte) -(x & ~7) });
			Bytes spot = new Bytes();
			spot.u8((x & 7) << 4 | y & 7);
			spot.shortBE(Contents.SHOW_GRAPHIC);
			spot.u8(0);
			spot.shortBE(0);
			queue(122, spot.toByteArray());
		}

		/**
		 * ::show's moving parts: a projectile from the player to the creature, the player
		 * walking four tiles east and back while it plays the walking action, and a dialogue in
		 * the chat box with the creature's head and the player's.
		 * <p>
		 * The projectile: 247 the zone (u8 128 - its local y, u8 negated local x), then 180:
		 * u8 the start tile in the zone (x << 4 | y), s8 + 128 the x and y steps to the end
		 * tile, u16 LE the target (creature index + 1), u16 the graphic, u8 start and end height
		 * / 4, u16 start and end cycle (20 ms each, from now), u8 slope, u8 start distance.
		 * The dialogue: 60 opens it in the chat box (u16, the low byte + 128), 224 puts a
		 * creature's head on a component (int in readIntInverse's order, u16 add creature), 128
		 * the player's own head (int LE); 253 closes it ten ticks later.
		 */
		void showMotion() {
			int[] from = stepTo((System.currentTimeMillis() - EPOCH) / TICK);
			int[] to = Creature.at((System.currentTimeMillis() - EPOCH) / TICK);
			int x = from[0] - BASE_X;
			int y = from[1] - BASE_Y;
			Bytes zone = new Bytes();
			zone.u8(128 - (y & ~7));
			zone.byteNeg(x & ~7);
			queue(247, zone.toByteArray());
			Bytes projectile = new Bytes();
			projectile.u8((x & 7) << 4 | y & 7);
			projectile.byteAdd(to[0] - from[0]);
			projectile.byteAdd(to[1] - from[1]);
			projectile.shortLE(Creature.INDEX + 1);
			projectile.shortBE(Contents.PROJECTILE);
			projectile.u8(25);
			projectile.u8(20);
			projectile.shortBE(10);
			projectile.shortBE(200);
			projectile.u8(4);
			projectile.u8(64);
			queue(180, projectile.toByteArray());
			synchronized (this) {
				route.clear();
				route.add(new int[] { from[0] + 4, from[1] });
				route.add(from);
			}
			action = Contents.WALKING_ACTION;
			Bytes dialogue = new Bytes();
			dialogue.shortAdd(Contents.DIALOGUE);
			queue(60, dialogue.toByteArray());
			int head = Contents.DIALOGUE << 16 | Contents.CREATURE_HEAD;
			Bytes creature = new Bytes();
			creature.u8(head >> 8);
			creature.u8(head);
			creature.u8(head >> 24);
			creature.u8(head >> 16);
			creature.shortAdd(Contents.CREATURE);
			queue(224, creature.toByteArray());
			Bytes own = new Bytes();
			own.intLE(Contents.DIALOGUE << 16 | Contents.PLAYER_HEAD);
			queue(128, own.toByteArray());
			closeTicks = 10;
		}

		/** A name from its base-37 number (GameString.toText): 1-26 a-z, 27-36 0-9, 0 a space. */
		static String nameText(long name) {
			StringBuilder text = new StringBuilder();
			for (; name != 0; name /= 37) {
				text.insert(0, " abcdefghijklmnopqrstuvwxyz0123456789".charAt((int) (name % 37)));
			}
			return text.toString();
		}

		/** The chat modes (11): u8 public, private and trade mode, kept for the player. */
		void chatModes(java.nio.ByteBuffer body) {
			for (int i = 0; i < 3; i++) {
				chatModes[i] = body.get() & 0xff;
			}
		}

		/**
		 * A private message (251): long name, then the text as the codec wrote it. The player of
		 * that name, while in game and not ignoring this one, gets 111: long sender, the message
		 * id in u16 (high part) and u24 (low part), u8 rank (0), the text. While that player is in
		 * game this one gets the echo, 129: long name, the text, whether it got through or not.
		 */
		void privateMessage(java.nio.ByteBuffer body) {
			long to = body.getLong();
			byte[] text = new byte[body.remaining()];
			body.get(text);
			synchronized (world) {
				Game other = player(to);
				if (other == null) {
					System.out.println("player " + index + ": private message to a name not in game");
					return;
				}
				if (!list(ignores, to).contains(name)) {
					int id = messages.incrementAndGet();
					Bytes message = new Bytes();
					message.longBE(name);
					message.shortBE(id >>> 24);
					message.medium(id);
					message.u8(0);
					message.bytes(text);
					other.queue(111, message.toByteArray());
				}
				Bytes echo = new Bytes();
				echo.longBE(to);
				echo.bytes(text);
				queue(129, echo.toByteArray());
			}
		}

		/** Add friend (209): long name, kept on the account's list; answered with its status (119). */
		void addFriend(long friend) {
			synchronized (world) {
				java.util.List<Long> list = list(friends, name);
				if (!list.contains(friend)) {
					list.add(friend);
				}
				queue(119, friendStatus(friend, player(friend) != null ? WORLD : 0));
			}
		}

		/** Remove friend (211): long name. */
		void removeFriend(long friend) {
			synchronized (world) {
				list(friends, name).remove(Long.valueOf(friend));
			}
		}

		/** Add ignore (252): long name. */
		void addIgnore(long ignored) {
			synchronized (world) {
				java.util.List<Long> list = list(ignores, name);
				if (!list.contains(ignored)) {
					list.add(ignored);
				}
			}
		}

		/** Remove ignore (254): long name. */
		void removeIgnore(long ignored) {
			synchronized (world) {
				list(ignores, name).remove(Long.valueOf(ignored));
			}
		}

		/**
		 * What a login gets of its lists, queued for the first tick (under world's lock): the
		 * friends list's status (37: 2, loaded; the client removes friends only above 0), the
		 * ignore list (161: a long each) and each friend's status (119).
		 */
		void lists() {
			queue(37, new byte[] { 2 });
			Bytes ignored = new Bytes();
			for (long n : list(ignores, name)) {
				ignored.longBE(n);
			}
			queue(161, ignored.toByteArray());
			for (long friend : list(friends, name)) {
				queue(119, friendStatus(friend, player(friend) != null ? WORLD : 0));
			}
		}

		/** Tells each player in game who has this one as a friend that it is on world (0: gone); under world's lock. */
		void tellFriends(int on) {
			for (Game player : world) {
				if (player != this && list(friends, player.name).contains(name)) {
					player.queue(119, friendStatus(name, on));
				}
			}
		}

		/** A friend's status (119): long name, u16 world (0 not in game), u8 rank (0). */
		static byte[] friendStatus(long friend, int on) {
			Bytes status = new Bytes();
			status.longBE(friend);
			status.shortBE(on);
			status.u8(0);
			return status.toByteArray();
		}

		/** An account's friends or ignores, empty at first; under world's lock. */
		static java.util.List<Long> list(java.util.Map<Long, java.util.List<Long>> lists, long account) {
			return lists.computeIfAbsent(account, a -> new java.util.ArrayList<>());
		}

		/** The player in game of a name, or null; under world's lock. */
		static Game player(long name) {
			for (Game player : world) {
				if (player.name == name) {
					return player;
				}
			}
			return null;
		}
	}

	/** The one creature: it walks a round of tiles west of the start tile, a step a tick. */
	static class Creature {
		static final int INDEX = 1;
		/** Its tile each tick of the round; repeated tiles are ticks it stands. */
		static final int[][] ROUND = {
			{ 3215, 3219 }, { 3216, 3219 }, { 3217, 3219 }, { 3217, 3219 }, { 3217, 3220 }, { 3217, 3221 },
			{ 3217, 3221 }, { 3216, 3221 }, { 3215, 3221 }, { 3215, 3221 }, { 3215, 3220 }, { 3215, 3220 },
		};

		static int[] at(long tick) {
			return ROUND[(int) (tick % ROUND.length)];
		}

		/** Whether it plays its sequence and graphic this tick: on the last tick of each round. */
		static boolean acting(long tick) {
			return tick % ROUND.length == ROUND.length - 1;
		}
	}

	/** A packet body: bytes in the client's transforms, and bits, most significant first. */
	static class Bytes {
		byte[] data = new byte[64];
		int size;
		/** Bits written by bits(), from the start of the body (bit access starts at byte 0). */
		int bitPosition;

		void u8(int v) {
			if (size == data.length) {
				data = java.util.Arrays.copyOf(data, size * 2);
			}
			data[size++] = (byte) v;
		}

		void bytes(byte[] b) {
			for (byte v : b) {
				u8(v);
			}
		}

		void shortBE(int v) {
			u8(v >> 8);
			u8(v);
		}

		/** Read back by readUShortLE. */
		void shortLE(int v) {
			u8(v);
			u8(v >> 8);
		}

		/** Read back by readUShortAdd: big-endian, low byte + 128. */
		void shortAdd(int v) {
			u8(v >> 8);
			u8(v + 128);
		}

		/** Read back by readUByteAdd. */
		void byteAdd(int v) {
			u8(v + 128);
		}

		/** Read back by readUByteC. */
		void byteNeg(int v) {
			u8(-v);
		}

		void integer(int v) {
			shortBE(v >> 16);
			shortBE(v);
		}

		void medium(int v) {
			u8(v >> 16);
			shortBE(v);
		}

		void longBE(long v) {
			integer((int) (v >> 32));
			integer((int) v);
		}

		void intLE(int v) {
			shortLE(v);
			shortLE(v >> 16);
		}

		/** Read back by readIntMiddle: bits 16-23, 24-31, 0-7, 8-15. */
		void intMiddle(int v) {
			u8(v >> 16);
			u8(v >> 24);
			u8(v);
			u8(v >> 8);
		}

		/** Bytes of the text and a 0. */
		void string(String text) {
			bytes(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			u8(0);
		}

		/** count bits of v, most significant first; the body is all bits until the bytes after. */
		void bits(int count, int v) {
			for (int i = count - 1; i >= 0; i--) {
				if (bitPosition >> 3 == size) {
					u8(0);
				}
				if ((v >> i & 1) != 0) {
					data[bitPosition >> 3] |= 0x80 >> (bitPosition & 7);
				}
				bitPosition++;
			}
		}

		int bitCount() {
			return bitPosition;
		}

		int size() {
			return size;
		}

		byte[] toByteArray() {
			return java.util.Arrays.copyOf(data, size);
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
		static final int MAPS = 5;
		static final int MODELS = 7;
		static final int SPRITES = 8;
		static final int TEXTURES = 9;
		static final int BINARY = 10;
		/** Config groups of the floor definitions under and over a tile, and of placed objects. */
		static final int UNDERLAYS = 1;
		static final int OVERLAYS = 4;
		static final int LOCS = 6;
		/**
		 * A region's two files are named prefix + region x + separator + region y, as the client
		 * builds the names (CachedArchive.requestLoadRegionData): its terrain and its placed
		 * objects.
		 */
		static final String TERRAIN_PREFIX = "m";
		static final String LOCS_PREFIX = "l";
		static final String SEPARATOR = "-";
		/** The start tile (x, y, plane 0); the regions the region packet names around it. */
		static final int START_X = 3222;
		static final int START_Y = 3218;

		static void fill() {
			// definitions: one empty definition (just its 0 end opcode) in each config group the
			// client reads (6 placed objects, 10 items, 13 spot animations, 16 the loading steps
			// count)
			for (int group : new int[] { 6, 10, 13, 16 }) {
				file(CONFIGS, group, 0, new byte[] { 0 });
			}
			file(CONFIGS, 16, Contents.SPLIT_VARP, new byte[] { 2, 0, 8, 0 });
			// fonts, looked up by group name with a file named ""
			chatFont = named(SPRITES, "chatfont", font(6, 10));
			named(SPRITES, "tooltipfont", font(5, 8));
			named(SPRITES, "b12_full", font(7, 11));
			// the sprites the loading steps ask for by name: name, width, height, frames, and the
			// fill of the ones drawn in game (the map scenes, the map functions, the hit marks, the
			// skulls ("fog"), the head icons ("tooltip"), the hint icons, the minimap's markers and the
			// click cross); -1 blank
			Object[][] sprites = {
				{ "compass", 33, 33, 1, -1 }, { "mapedge", 146, 151, 1, -1 }, { "mapscene", 12, 12, 4, 0x806040 },
				{ "tinted", 11, 11, 16, 0xe040e0 }, { "hitmarks", 24, 24, 4, 0xc00000 }, { "fog", 24, 24, 8, 0xe0e0e0 },
				{ "tooltip", 24, 24, 8, 0x4060ff }, { "headicons_hint", 24, 24, 8, 0xffff00 }, { "cached", 16, 16, 1, -1 },
				{ "mapmarker", 16, 16, 4, 0xff2020 }, { "cross", 16, 16, 8, 0xffff00 }, { "mapdots", 4, 4, 5, -1 },
				{ "scrollbar", 16, 16, 2, -1 }, { "modicons", 13, 13, 2, -1 },
			};
			for (Object[] sprite : sprites) {
				named(SPRITES, (String) sprite[0], sprite[0].equals("mapedge") ? mapEdge()
						: sheet((Integer) sprite[1], (Integer) sprite[2], (Integer) sprite[3], (Integer) sprite[4], 0x202020));
			}
			// one texture (archive 9, group 0): u16 colour (16-bit HSL, the minimap's for a tile
			// it covers), u8 translucent, u8 image count, u16 image (a sprite group of archive 8),
			// int tint, u8 animation (1: its rows scroll), u8 speed; its image is stripes, so the
			// scrolling shows
			int image = named(SPRITES, "texture", stripes());
			int blue = 42 << 10 | 5 << 7 | 60;
			file(TEXTURES, 0, 0, new byte[] { (byte) (blue >> 8), (byte) blue, 0, 1, (byte) (image >> 8), (byte) image, 0, 0, 0, 0, 1, 1 });
			// the title screen: its background, a black image file, and its sprites
			named(BINARY, "title", image(765, 503));
			named(SPRITES, "titlebox", sheet(360, 200, 1, 0, 0x404040));
			named(SPRITES, "titlebutton", sheet(144, 40, 1, 0, 0x808080));
			named(SPRITES, "titletabs", blank(40, 40, 2));
			named(SPRITES, "runes", blank(64, 64, 12));
			// the world box in the title screen's corner, which shows the world number
			named(SPRITES, "sl_button", sheet(100, 35, 1, 0, 0x808080));
			// the text codec's code lengths: 8 bits for each of the 256 byte values
			byte[] codes = new byte[256];
			java.util.Arrays.fill(codes, (byte) 8);
			named(BINARY, "textcodes", codes);
			map();
			game();
			frame();
			sound();
		}

		/**
		 * The game frame's images, by the names DrawQueue.loadInterfaceGraphics asks for: the side
		 * panel, chat box and minimap backs, the status and tab bars, the border pieces (sized as
		 * they are painted around the 512 x 334 view), the tab stones and the side icons.
		 */
		static void frame() {
			Object[][] pieces = {
				{ "sideback", 190, 261, 1 }, { "chatback", 479, 96, 1 }, { "mapback", 172, 156, 1 },
				{ "backbase1", 496, 50, 1 }, { "backbase2", 269, 37, 1 }, { "tabback", 249, 45, 1 },
				{ "frametop", 765, 4, 1 }, { "backleft1", 4, 334, 1 }, { "backleft2", 17, 96, 1 },
				{ "framebottom", 516, 19, 1 }, { "framemid1", 34, 156, 1 }, { "framemid2", 37, 261, 1 },
				{ "framemid3", 20, 109, 1 }, { "frameright1", 43, 156, 1 }, { "frameright2", 22, 261, 1 },
				{ "redstone1", 38, 36, 1 }, { "redstone2", 38, 36, 1 }, { "redstone3", 38, 36, 1 },
				{ "sideicons", 26, 26, 13 },
			};
			for (Object[] piece : pieces) {
				// the chat box is light, as the client writes game messages on it in black
				int fill = piece[0].equals("chatback") ? 0xc8b898 : 0;
				named(SPRITES, (String) piece[0], piece[0].equals("mapback") ? mapBack()
						: sheet((Integer) piece[1], (Integer) piece[2], (Integer) piece[3], fill, 0x404040));
			}
		}

		/**
		 * The minimap's back (172 x 156): grey around a round hole about (98, 80), where the map
		 * shows through (DrawQueue.loadInterfaceGraphics measures the map's rows from the
		 * transparent pixels, between columns 25 and 171 of rows 5 to 155, each row holding
		 * some), and a round hole in the top left corner where the compass shows (measured the
		 * same way in rows 0 to 32, columns 0 to 33). A row's hole ends at the first pixel that
		 * is not transparent, so neither reaches the last column measured.
		 */
		static byte[] mapBack() {
			byte[] pixels = new byte[172 * 156];
			for (int y = 0; y < 156; y++) {
				for (int x = 0; x < 172; x++) {
					double dx = (x - 98) / 72.0;
					double dy = (y - 80) / 75.5;
					boolean compass = (x - 16) * (x - 16) + (y - 16) * (y - 16) <= 260;
					pixels[x + y * 172] = (byte) (dx * dx + dy * dy < 1 || compass ? 0 : 1);
				}
			}
			return sprites(new int[1], new int[1], new int[] { 172 }, new int[] { 156 }, new byte[][] { pixels }, new int[] { 0, 0x404040 }, 172, 156);
		}

		/**
		 * The map edge, drawn over the minimap's area (146 x 151, from (25, 5) of the map back):
		 * a rim along the inside of the map back's round hole, transparent elsewhere.
		 */
		static byte[] mapEdge() {
			byte[] pixels = new byte[146 * 151];
			for (int y = 0; y < 151; y++) {
				for (int x = 0; x < 146; x++) {
					double dx = (x - 73) / 72.0;
					double dy = (y - 75) / 75.5;
					double d = dx * dx + dy * dy;
					pixels[x + y * 146] = (byte) (d < 1 && d > 0.93 ? 1 : 0);
				}
			}
			return sprites(new int[1], new int[1], new int[] { 146 }, new int[] { 151 }, new byte[][] { pixels }, new int[] { 0, 0xa08040 }, 146, 151);
		}

		/** The texture's image: 128 x 128, bands 8 rows high in two blues. */
		static byte[] stripes() {
			byte[] pixels = new byte[128 * 128];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = (byte) ((i >> 10 & 1) + 1);
			}
			return sprites(new int[1], new int[1], new int[] { 128 }, new int[] { 128 }, new byte[][] { pixels }, new int[] { 0, 0x2040a0, 0x80c0ff }, 128, 128);
		}

		/**
		 * The land around the start tile: floor definitions, five placed objects with a model
		 * each (one marked on the minimap), and the terrain and object files of every region the region packet names (chunk
		 * c = tile / 8, regions (c - 6) / 8 .. (c + 6) / 8 on each axis: 49..51 by 49..51).
		 */
		static void map() {
			// floor definitions: u8 opcode 1 and a u24 RGB colour, then 0
			int[] underlays = { 0x3a6b22, 0x7a5a30 };
			int[] overlays = { 0x808080, 0x3050a0 };
			for (int id = 0; id < underlays.length; id++) {
				file(CONFIGS, UNDERLAYS, id, new byte[] { 1, (byte) (underlays[id] >> 16), (byte) (underlays[id] >> 8), (byte) underlays[id], 0 });
			}
			for (int id = 0; id < overlays.length; id++) {
				file(CONFIGS, OVERLAYS, id, new byte[] { 1, (byte) (overlays[id] >> 16), (byte) (overlays[id] >> 8), (byte) overlays[id], 0 });
			}
			// a third floor overlay with the texture (opcode 2, u8 texture id)
			file(CONFIGS, OVERLAYS, 2, new byte[] { 2, 0, 0 });
			// models (archive 7, group = model id, file 0): a crate, a post, a wall slab along the
			// tile's west edge, a flat mat; x and z run -64..64 across the tile, y upwards is
			// negative. Colours are 16-bit HSL (hue << 10 | saturation << 7 | lightness).
			file(MODELS, 0, 0, model(new int[][] { { -48, 48, -96, 0, -48, 48, 7 << 10 | 4 << 7 | 50 } }));
			file(MODELS, 1, 0, model(new int[][] { { -16, 16, -320, 0, -16, 16, 80 } }));
			file(MODELS, 2, 0, model(new int[][] { { -64, -52, -200, 0, -64, 64, 5 << 10 | 2 << 7 | 60 } }));
			file(MODELS, 3, 0, model(new int[][] { { -40, 40, -2, 0, -40, 40, 20 << 10 | 5 << 7 | 40 } }));
			// placed objects (config group 6; definition 0 stays the empty one above): opcode 5
			// lists models for the plain object type 10, opcode 1 models with the type each is
			// for (0 wall, 22 floor decoration)
			file(CONFIGS, LOCS, 1, new byte[] { 5, 1, 0, 0, 0 });
			file(CONFIGS, LOCS, 2, new byte[] { 5, 1, 0, 1, 0 });
			file(CONFIGS, LOCS, 3, new byte[] { 1, 1, 0, 2, 0, 0 });
			file(CONFIGS, LOCS, 4, new byte[] { 1, 1, 0, 3, 22, 0 });
			// a floor decoration the minimap marks: opcode 60 u16 its map function (an icon of
			// the "tinted" set), 68 u16 its map scene (one of the "mapscene" set)
			file(CONFIGS, LOCS, 5, new byte[] { 1, 1, 0, 3, 22, 60, 0, 5, 68, 0, 1, 0 });
			// where they stand: absolute x, y, plane, definition, type, rotation
			int[][] placed = {
				{ 3224, 3220, 0, 1, 10, 0 }, { 3226, 3214, 0, 1, 10, 1 }, { 3219, 3221, 0, 2, 10, 0 },
				{ 3220, 3215, 0, 3, 0, 0 }, { 3221, 3215, 0, 3, 0, 0 }, { 3223, 3217, 0, 4, 22, 0 },
				{ 3225, 3218, 0, 5, 22, 0 },
			};
			int chunkX = START_X / 8;
			int chunkY = START_Y / 8;
			for (int regionX = (chunkX - 6) / 8; regionX <= (chunkX + 6) / 8; regionX++) {
				for (int regionY = (chunkY - 6) / 8; regionY <= (chunkY + 6) / 8; regionY++) {
					String name = regionX + SEPARATOR + regionY;
					named(MAPS, TERRAIN_PREFIX + name, terrain(regionX * 64, regionY * 64));
					named(MAPS, LOCS_PREFIX + name, locs(regionX * 64, regionY * 64, placed));
				}
			}
		}

		/**
		 * A model in the client's stored form (ModelData.loadModel): u16 vertex count, u16 face
		 * count, per vertex s16 x, y, z, per face u16 a, b, c and u16 colour, then for a model an
		 * animation moves per vertex u8 its label. Each box { x0, x1, y0, y1, z0, z1, colour } or
		 * { ..., colour, label } gives six sides of two faces, each side with its own four
		 * corners so it is lit flat; faces are wound so (b - a) x (c - a) points out of the box,
		 * the side the client draws.
		 */
		static byte[] model(int[][] boxes) {
			ByteArrayOutputStream vertices = new ByteArrayOutputStream();
			ByteArrayOutputStream faces = new ByteArrayOutputStream();
			ByteArrayOutputStream labels = new ByteArrayOutputStream();
			int vertexCount = 0;
			int faceCount = 0;
			for (int[] box : boxes) {
				int[][] corners = new int[8][];
				for (int i = 0; i < 8; i++) {
					corners[i] = new int[] { box[i & 1], box[2 + (i >> 1 & 1)], box[4 + (i >> 2)] };
				}
				// the sides by corner index (bit 0 x, bit 1 y, bit 2 z), going round each side
				int[][] sides = { { 0, 2, 6, 4 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 2, 3, 7, 6 }, { 0, 1, 3, 2 }, { 4, 5, 7, 6 } };
				for (int[] side : sides) {
					int[][] quad = new int[4][];
					for (int i = 0; i < 4; i++) {
						quad[i] = corners[side[i]];
						writeShort(vertices, quad[i][0]);
						writeShort(vertices, quad[i][1]);
						writeShort(vertices, quad[i][2]);
					}
					// outwards: from the box's centre towards the side's centre
					long[] out = new long[3];
					for (int axis = 0; axis < 3; axis++) {
						out[axis] = quad[0][axis] + quad[1][axis] + quad[2][axis] + quad[3][axis] - 2 * (box[2 * axis] + box[2 * axis + 1]);
					}
					int[][] triangles = { { 0, 1, 2 }, { 0, 2, 3 } };
					for (int[] t : triangles) {
						int[] a = quad[t[0]];
						int[] b = quad[t[1]];
						int[] c = quad[t[2]];
						long nx = (long) (b[1] - a[1]) * (c[2] - a[2]) - (long) (b[2] - a[2]) * (c[1] - a[1]);
						long ny = (long) (b[2] - a[2]) * (c[0] - a[0]) - (long) (b[0] - a[0]) * (c[2] - a[2]);
						long nz = (long) (b[0] - a[0]) * (c[1] - a[1]) - (long) (b[1] - a[1]) * (c[0] - a[0]);
						boolean outwards = nx * out[0] + ny * out[1] + nz * out[2] > 0;
						writeShort(faces, vertexCount + t[0]);
						writeShort(faces, vertexCount + (outwards ? t[1] : t[2]));
						writeShort(faces, vertexCount + (outwards ? t[2] : t[1]));
						writeShort(faces, box[6]);
						faceCount++;
					}
					vertexCount += 4;
					for (int i = 0; i < 4 && box.length > 7; i++) {
						labels.write(box[7]);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeShort(out, vertexCount);
			writeShort(out, faceCount);
			out.write(vertices.toByteArray(), 0, vertices.size());
			out.write(faces.toByteArray(), 0, faces.size());
			out.write(labels.toByteArray(), 0, labels.size());
			return out.toByteArray();
		}

		/**
		 * A region's terrain, the region's south-west tile at (baseX, baseY): for plane 0..3, x
		 * 0..63, y 0..63 (the order RegionEntry.loadRegion reads them), one record per tile of
		 * u8 opcodes up to a 0: 1 s16 height (as the height map holds it, upwards negative); 2 u8
		 * underlay id; 3 u8 overlay id, u8 shape, u8 rotation; 4 u8 tile flags. Plane 0 has
		 * grass with a dirt patch over a low hill, a path, a pond and a textured patch; the
		 * planes above are empty.
		 */
		static byte[] terrain(int baseX, int baseY) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int plane = 0; plane < 4; plane++) {
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 64; y++) {
						if (plane == 0) {
							int tileX = baseX + x;
							int tileY = baseY + y;
							int hillX = tileX - 3232;
							int hillY = tileY - 3208;
							int height = -Math.max(0, 160 - 8 * (int) Math.sqrt(hillX * hillX + hillY * hillY));
							out.write(1);
							writeShort(out, height);
							out.write(2);
							out.write(Math.abs(tileX - 3214) + Math.abs(tileY - 3224) < 5 ? 1 : 0);
							boolean path = tileY == 3216 && tileX >= 3212 && tileX <= 3232;
							boolean pond = Math.abs(tileX - 3228) <= 1 && Math.abs(tileY - 3224) <= 1;
							boolean textured = tileX >= 3221 && tileX <= 3222 && tileY >= 3220 && tileY <= 3221;
							if (path || pond || textured) {
								out.write(3);
								out.write(path ? 0 : pond ? 1 : 2);
								out.write(0);
								out.write(0);
							}
						}
						out.write(0);
					}
				}
			}
			return out.toByteArray();
		}

		/**
		 * A region's placed objects, as client.loadLocPlacements reads them: per definition, by
		 * rising id, a smart id step (from -1) and then per object a smart position step + 1
		 * (position plane << 12 | x << 6 | y inside the region, from 0, rising) and u8 type << 2 |
		 * rotation, closed by a smart 0; a smart 0 ends the file.
		 */
		static byte[] locs(int baseX, int baseY, int[][] placed) {
			TreeMap<Integer, TreeMap<Integer, Integer>> byId = new TreeMap<>();
			for (int[] loc : placed) {
				int x = loc[0] - baseX;
				int y = loc[1] - baseY;
				if (x >= 0 && x < 64 && y >= 0 && y < 64) {
					byId.computeIfAbsent(loc[3], k -> new TreeMap<>()).put(loc[2] << 12 | x << 6 | y, loc[4] << 2 | loc[5]);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int lastId = -1;
			for (int id : byId.keySet()) {
				smart(out, id - lastId);
				lastId = id;
				int lastPosition = 0;
				for (var entry : byId.get(id).entrySet()) {
					smart(out, entry.getKey() - lastPosition + 1);
					lastPosition = entry.getKey();
					out.write(entry.getValue());
				}
				smart(out, 0);
			}
			smart(out, 0);
			return out.toByteArray();
		}

		/** One byte for 0..127, else two bytes holding the value plus 32768. */
		static void smart(ByteArrayOutputStream out, int value) {
			if (value < 128) {
				out.write(value);
			} else {
				writeShort(out, value + 32768);
			}
		}

		// ---- what the game service's packets use ----

		static final int INTERFACES = 3;
		/** Config groups of the creatures, the carried items, the sequences and the graphics. */
		static final int CREATURES = 9;
		static final int ITEMS = 10;
		static final int SEQUENCES = 12;
		static final int GRAPHICS = 13;
		/** The archives of the frame sets and of the skeletons the frames move. */
		static final int FRAME_SETS = 0;
		static final int SKELETONS = 1;
		/** The frame set (a group of archive 0) of the sequences' frames, and their skeleton. */
		static final int FRAMES = 0;
		static final int SKELETON = 0;
		/** The logout tab (its interface the one in side tab 10) and the component of its button. */
		static final int LOGOUT_TAB = 10;
		static final int FRIENDS_TAB = 8;
		static final int IGNORE_TAB = 9;
		/** The sprite group of the chat font, which the list tabs' texts use (component opcode 40). */
		static int chatFont;
		static final int LOGOUT_BUTTON = 1;
		/** The interface shown in each side tab (packet 135), by tab. */
		static final int[] TAB_INTERFACES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		/** The inventory: its interface (the one in tab 3), the component holding it, its container. */
		static final int INVENTORY_INTERFACE = 4;
		static final int INVENTORY_COMPONENT = 1;
		static final int INVENTORY_CONTAINER = 1;
		/** Its slots (4 x 7), and its settings word: bit 28, its items can be dragged (FrameTimer.isFlagSet). */
		static final int INVENTORY_SLOTS = 28;
		static final int INVENTORY_SETTINGS = 1 << 28;
		/** Skills sent at the start (the client keeps 25). */
		static final int SKILLS = 25;
		/** The skills tab: a text per skill, then the total level (components 1 to 26). */
		static final int SKILLS_TAB = 1;

		/** Each skill's experience, sent at the start: none of them a level's exact figure. */
		static int experience(int skill) {
			return skill * skill * skill * 950 + skill * 7 + 5;
		}

		/**
		 * The level this much experience reaches, 1 to 99: level L needs a quarter of the sum of
		 * floor(l + 300 * 2^(l / 7)) over l = 1 .. L - 1 (83 for level 2, 13034431 for 99).
		 */
		static int level(int experience) {
			int level = 1;
			for (int sum = 0; level < 99; level++) {
				sum += (int) (level + 300 * Math.pow(2, level / 7.0));
				if (sum / 4 > experience) {
					break;
				}
			}
			return level;
		}
		/** The config variable sent at the start; its definition (config group 16, file 0) is empty. */
		static final int VARP = 0;
		/** The config variable of type 8 (its definition: opcode 2, u16 type), split private chat (::split). */
		static final int SPLIT_VARP = 1;
		/** The tab ::flash makes flash. */
		static final int FLASH_TAB = 5;
		/** Items: a crate, a stack of tokens, and the figure every player wears in slot 4. */
		static final int CRATE_ITEM = 1;
		static final int TOKEN_ITEM = 2;
		static final int FIGURE_ITEM = 3;
		static final int FIGURE_SLOT = 4;
		/** The model of the figure (archive 7), the other four being the map's. */
		static final int FIGURE_MODEL = 4;
		static final int STAND_SEQUENCE = 0;
		static final int WALK_SEQUENCE = 1;
		static final int ACTION_SEQUENCE = 2;
		/** The action a player plays while it walks (::show). */
		static final int WALKING_ACTION = 3;
		static final int CREATURE = 0;
		static final String CREATURE_NAME = "Walker";
		static final int GRAPHIC = 1;
		/** The spot animation ::show puts on a tile, and its sequence: four frames of 40 cycles. */
		static final int SHOW_GRAPHIC = 2;
		static final int SHOW_SEQUENCE = 4;
		/** ::show's projectile (a graphic), its model, and the head model of the figure and the creature. */
		static final int PROJECTILE = 3;
		static final int PROJECTILE_MODEL = 8;
		static final int HEAD_MODEL = 9;
		/** ::show's dialogue (a chat box interface) and its components showing the two heads. */
		static final int DIALOGUE = 18;
		static final int CREATURE_HEAD = 1;
		static final int PLAYER_HEAD = 2;

		static void game() {
			// a figure standing on the tile, 200 high: a body 48 wide (label 0) on two legs 90
			// long (labels 1 and 2), an arm down its right side (label 3), as frames() moves them
			file(MODELS, FIGURE_MODEL, 0, model(new int[][] { { -24, 24, -200, -90, -16, 16, 40 << 10 | 3 << 7 | 70, 0 },
				{ -20, -4, -90, 0, -8, 8, 40 << 10 | 3 << 7 | 40, 1 }, { 4, 20, -90, 0, -8, 8, 40 << 10 | 3 << 7 | 40, 2 },
				{ 24, 36, -180, -90, -6, 6, 40 << 10 | 3 << 7 | 70, 3 } }));
			// a head about its centre, and a bolt twice as long as it is wide along z
			file(MODELS, HEAD_MODEL, 0, model(new int[][] { { -20, 20, -24, 24, -20, 20, 6 << 10 | 3 << 7 | 80 } }));
			file(MODELS, PROJECTILE_MODEL, 0, model(new int[][] { { -8, 8, -8, 8, -16, 16, 10 << 10 | 7 << 7 | 70 } }));
			interfaces();
			dialogue();
			logoutTab();
			skillsTab();
			fullScreen();
			listTab(FRIENDS_TAB, 201, 202, new int[] { 1, 301 });
			listTab(IGNORE_TAB, 601, 602, new int[] { 501 });
			items();
			sequences();
			frames();
			creatures();
			graphics();
		}

		/**
		 * The side tabs' interfaces (archive 3, group = interface, file = component), as
		 * SubValidator.decodeComponent reads a component: opcode 1 u8 type (0 a layer, 2 an item
		 * container), 3 s16 x, y, 4 u16 width, height (slots across and down for a container),
		 * 5 u16 parent component (65535: a root), 17 u8 padding x, y (after 4: the container's
		 * slots), 37 int settings, 0 ends. Each interface is a root layer the size of the side
		 * panel; the inventory's holds a container of 4 x 7 slots whose items can be dragged, and is
		 * shorter than them (opcode 7 u16 scroll height: the panel's), so an item dragged past its
		 * lower or upper edge scrolls it.
		 */
		static void interfaces() {
			for (int id : TAB_INTERFACES) {
				Bytes layer = new Bytes();
				layer.u8(1);
				layer.u8(0);
				layer.u8(3);
				layer.shortBE(0);
				layer.shortBE(0);
				layer.u8(4);
				// the inventory's is shorter, its scroll bar (16 wide) at its right
				layer.shortBE(id == INVENTORY_INTERFACE ? 174 : 190);
				layer.shortBE(id == INVENTORY_INTERFACE ? 200 : 261);
				layer.u8(5);
				layer.shortBE(65535);
				if (id == INVENTORY_INTERFACE) {
					layer.u8(7);
					layer.shortBE(261);
				}
				layer.u8(0);
				file(INTERFACES, id, 0, layer.toByteArray());
			}
			Bytes container = new Bytes();
			container.u8(1);
			container.u8(2);
			container.u8(3);
			container.shortBE(16);
			container.shortBE(8);
			container.u8(4);
			container.shortBE(4);
			container.shortBE(7);
			container.u8(5);
			container.shortBE(0);
			container.u8(17);
			container.u8(10);
			container.u8(4);
			container.u8(37);
			container.integer(INVENTORY_SETTINGS);
			container.u8(0);
			file(INTERFACES, INVENTORY_INTERFACE, INVENTORY_COMPONENT, container.toByteArray());
		}

		/**
		 * The friends and the ignore tab: an add and a remove button (rectangles with an option
		 * text, their content types 201/202 and 601/602 open the client's name box), and five
		 * rows of texts the client fills from its lists (content types from each first given:
		 * 1.. the friends' names, 301.. their worlds, 501.. the ignored names), in the chat font.
		 */
		static void listTab(int tab, int add, int remove, int[] columns) {
			int child = 1;
			for (int button : new int[] { add, remove }) {
				Bytes component = new Bytes();
				component.u8(1);
				component.u8(3);
				component.u8(2);
				component.shortBE(button);
				component.u8(3);
				component.shortBE(button == add ? 10 : 100);
				component.shortBE(220);
				component.u8(4);
				component.shortBE(80);
				component.shortBE(25);
				component.u8(5);
				component.shortBE(0);
				component.u8(9);
				for (int i = 0; i < 4; i++) {
					component.integer(0x6a4a2a);
				}
				component.u8(10);
				component.u8(13);
				component.string(button == add ? "Add" : "Remove");
				component.u8(0);
				file(INTERFACES, TAB_INTERFACES[tab], child++, component.toByteArray());
			}
			for (int column = 0; column < columns.length; column++) {
				for (int row = 0; row < 5; row++) {
					Bytes text = new Bytes();
					text.u8(1);
					text.u8(4);
					text.u8(2);
					text.shortBE(columns[column] + row);
					text.u8(3);
					text.shortBE(10 + 120 * column);
					text.shortBE(10 + 16 * row);
					text.u8(4);
					text.shortBE(110);
					text.shortBE(14);
					text.u8(5);
					text.shortBE(0);
					text.u8(9);
					for (int i = 0; i < 4; i++) {
						text.integer(0xffff00);
					}
					text.u8(40);
					text.shortBE(chatFont);
					text.u8(0);
					file(INTERFACES, TAB_INTERFACES[tab], child++, text.toByteArray());
				}
			}
		}

		/**
		 * The skills tab: per skill, in three columns, a text (type 4) of two lines whose value
		 * marks the client fills from the component's value scripts (opcode 26: u8 count, each u16
		 * length and its u16 words, 0 ends; Renderable.evaluateScript): "%1/%2" the level sent
		 * (script opcode 1) over the level its experience gives (2), then "%3" the experience the
		 * next level needs (6). Last, the total level (9) of all the skills.
		 */
		static void skillsTab() {
			for (int skill = 0; skill <= SKILLS; skill++) {
				Bytes text = new Bytes();
				text.u8(1);
				text.u8(4);
				text.u8(3);
				text.shortBE(4 + 62 * (skill / 9));
				text.shortBE(4 + 28 * (skill % 9));
				text.u8(4);
				text.shortBE(60);
				text.shortBE(28);
				text.u8(5);
				text.shortBE(0);
				text.u8(9);
				for (int i = 0; i < 4; i++) {
					text.integer(skill < SKILLS ? 0xffff00 : 0xff981f);
				}
				text.u8(11);
				int[][] scripts = skill < SKILLS ? new int[][] { { 1, skill, 0 }, { 2, skill, 0 }, { 6, skill, 0 } } : new int[][] { { 9, 0 } };
				text.string(skill < SKILLS ? "%1/%2<br>%3" : "Total<br>%1");
				text.u8(26);
				text.u8(scripts.length);
				for (int[] script : scripts) {
					text.shortBE(script.length);
					for (int word : script) {
						text.shortBE(word);
					}
				}
				text.u8(40);
				text.shortBE(chatFont);
				text.u8(0);
				file(INTERFACES, TAB_INTERFACES[SKILLS_TAB], 1 + skill, text.toByteArray());
			}
		}

		/**
		 * ::show's dialogue: a root layer the size of the chat box, a line of text, and two model
		 * components (opcode 1 type 6; 21 u16 zoom and rotations x, y, z), the creature's head on
		 * the left and the player's on the right; the packets that open it say whose heads.
		 */
		static void dialogue() {
			file(INTERFACES, DIALOGUE, 0, new byte[] { 1, 0, 4, 1, (byte) 223, 0, 96, 5, (byte) 255, (byte) 255, 0 });
			for (int child : new int[] { CREATURE_HEAD, PLAYER_HEAD }) {
				Bytes head = new Bytes();
				head.u8(1);
				head.u8(6);
				head.u8(3);
				head.shortBE(child == CREATURE_HEAD ? 20 : 379);
				head.shortBE(10);
				head.u8(4);
				head.shortBE(80);
				head.shortBE(76);
				head.u8(5);
				head.shortBE(0);
				head.u8(21);
				head.shortBE(400);
				head.shortBE(256);
				head.shortBE(0);
				head.shortBE(0);
				head.u8(0);
				file(INTERFACES, DIALOGUE, child, head.toByteArray());
			}
			Bytes text = new Bytes();
			text.u8(1);
			text.u8(4);
			text.u8(3);
			text.shortBE(120);
			text.shortBE(40);
			text.u8(4);
			text.shortBE(240);
			text.shortBE(16);
			text.u8(5);
			text.shortBE(0);
			text.u8(9);
			for (int i = 0; i < 4; i++) {
				text.integer(0x000080);
			}
			text.u8(11);
			text.string(CREATURE_NAME + ": A fine day for a walk.");
			text.u8(40);
			text.shortBE(chatFont);
			text.u8(0);
			file(INTERFACES, DIALOGUE, 3, text.toByteArray());
		}

		/** The full-screen interface (a dark 765 x 503 layer) and its side overlay (a lighter panel). */
		static final int FULL_SCREEN = 16;
		static final int FULL_SCREEN_SIDE = 17;

		static void fullScreen() {
			int[][] panels = { { FULL_SCREEN, 0, 0, 765, 503, 0x203040 }, { FULL_SCREEN_SIDE, 553, 205, 190, 261, 0x607080 } };
			for (int[] panel : panels) {
				Bytes layer = new Bytes();
				layer.u8(1);
				layer.u8(3);
				layer.u8(3);
				layer.shortBE(panel[1]);
				layer.shortBE(panel[2]);
				layer.u8(4);
				layer.shortBE(panel[3]);
				layer.shortBE(panel[4]);
				layer.u8(5);
				layer.shortBE(65535);
				layer.u8(9);
				for (int i = 0; i < 4; i++) {
					layer.integer(panel[5]);
				}
				layer.u8(10);
				layer.u8(0);
				file(INTERFACES, panel[0], 0, layer.toByteArray());
			}
		}

		/**
		 * The logout tab's button: a component of the tab's layer (opcode 1 type 3, a rectangle;
		 * 3 x, y; 4 width, height; 5 parent; 9 colour, active colour, hover colour, active hover
		 * colour; 10 filled) with an option text (13), which makes it a button: its option sends
		 * 115 with the component's id (ActionHandler, menu action 58), answered with the logout.
		 */
		static void logoutTab() {
			Bytes button = new Bytes();
			button.u8(1);
			button.u8(3);
			button.u8(3);
			button.shortBE(45);
			button.shortBE(110);
			button.u8(4);
			button.shortBE(100);
			button.shortBE(30);
			button.u8(5);
			button.shortBE(0);
			button.u8(9);
			button.integer(0x6a4a2a);
			button.integer(0x6a4a2a);
			button.integer(0x8a6a3a);
			button.integer(0x8a6a3a);
			button.u8(10);
			button.u8(13);
			button.string("Logout");
			button.u8(0);
			file(INTERFACES, TAB_INTERFACES[LOGOUT_TAB], LOGOUT_BUTTON, button.toByteArray());
		}

		/**
		 * Sequences (config group 12), as SequenceLoader.getSequence reads them: opcode 1 u16
		 * frame count n, n int frame ids (frame group << 16 | frame), n u16 durations in
		 * cycles; 2 u16 frames to step back at the end (65535: the sequence ends); 3 u8
		 * priority; 6 and 7 u8 whether the player walks on while it plays (steps taken before it
		 * started and after); 10 u8 count and u8 each, the skeleton transforms the walk keeps
		 * while it plays; 0 ends. Standing and walking loop; the creature's action plays once,
		 * the walking action once over the walk ::show gives (eight steps), its arm raised while
		 * the walk keeps swinging the legs. Each row: id, frame count, step back, priority,
		 * duration, first frame (frames()).
		 */
		static void sequences() {
			int[][] sequences = { { STAND_SEQUENCE, 2, 2, 0, 8, 8 }, { WALK_SEQUENCE, 4, 4, 0, 8, 0 }, { ACTION_SEQUENCE, 3, 65535, 5, 8, 4 },
				{ WALKING_ACTION, 4, 65535, 5, 60, 4 } };
			for (int[] sequence : sequences) {
				Bytes definition = new Bytes();
				definition.u8(1);
				definition.shortBE(sequence[1]);
				for (int frame = 0; frame < sequence[1]; frame++) {
					definition.integer(FRAMES << 16 | sequence[5] + frame);
				}
				for (int frame = 0; frame < sequence[1]; frame++) {
					definition.shortBE(sequence[4]);
				}
				definition.u8(2);
				definition.shortBE(sequence[2]);
				definition.u8(3);
				definition.u8(sequence[3]);
				if (sequence[0] == WALKING_ACTION) {
					definition.bytes(new byte[] { 6, 1, 7, 1, 10, 3, 0, 1, 2 });
				}
				definition.u8(0);
				file(CONFIGS, SEQUENCES, sequence[0], definition.toByteArray());
			}
		}

		/**
		 * The sequences' frames (archive 0, group = set, file = frame: u16 skeleton id, u8
		 * transform count, per transform u8 the skeleton's transform and s16 dx, dy, dz) and
		 * their skeleton (archive 1, group = id, file 0: u8 transform count, per transform u8
		 * type, u8 label count and u8 labels). The skeleton puts an origin at the figure's hips
		 * (0: the legs' centre 45 up), turns each leg about it (1, 2), puts one at the shoulder
		 * (3) and turns the arm (4); the turns are in 256ths about x (forwards). Frames 0 to 3
		 * swing the legs (the walk), 4 to 7 raise the arm (the actions), 8 and 9 are still.
		 */
		static void frames() {
			file(SKELETONS, SKELETON, 0, new byte[] { 5, 0, 2, 1, 2, 2, 1, 1, 2, 1, 2, 0, 1, 3, 2, 1, 3 });
			int[] swings = { 0, 20, 0, -20 };
			int[] raises = { 0, -40, -80, -40 };
			for (int frame = 0; frame < 10; frame++) {
				Bytes data = new Bytes();
				data.shortBE(SKELETON);
				int[][] transforms = frame < 4 ? new int[][] { { 0, 0, -45 }, { 1, swings[frame], 0 }, { 2, -swings[frame], 0 } }
					: frame < 8 ? new int[][] { { 3, 0, -45 }, { 4, raises[frame - 4], 0 } } : new int[0][];
				data.u8(transforms.length);
				for (int[] transform : transforms) {
					data.u8(transform[0]);
					data.shortBE(transform[1]);
					data.shortBE(transform[2]);
					data.shortBE(0);
				}
				file(FRAME_SETS, FRAMES, frame, data.toByteArray());
			}
		}

		/**
		 * The creature (config group 9), as ArchiveCleaner.getNpcDefinition reads it: opcode 1 u8
		 * size in tiles, 2 u16 stand sequence, 3 u16 walk sequence, 4 u16 turn-about, turn-right
		 * and turn-left sequences, 5 u16 the two turn-on-the-spot sequences, 11 u8 count and u16
		 * models (the figure), 12 name (string), 30 to 34 options 0 to 4 (strings), 60 u8 count
		 * and u16 head models (a dialogue's), 0 ends. Its
		 * one option is option 0, Talk-to (the client adds Examine itself: 255).
		 */
		static void creatures() {
			Bytes definition = new Bytes();
			definition.u8(1);
			definition.u8(1);
			definition.u8(2);
			definition.shortBE(STAND_SEQUENCE);
			definition.u8(3);
			definition.shortBE(WALK_SEQUENCE);
			definition.u8(4);
			for (int i = 0; i < 3; i++) {
				definition.shortBE(WALK_SEQUENCE);
			}
			definition.u8(5);
			definition.shortBE(STAND_SEQUENCE);
			definition.shortBE(STAND_SEQUENCE);
			definition.u8(11);
			definition.u8(1);
			definition.shortBE(FIGURE_MODEL);
			definition.u8(12);
			definition.string(CREATURE_NAME);
			definition.u8(30);
			definition.string("Talk-to");
			definition.u8(60);
			definition.u8(1);
			definition.shortBE(HEAD_MODEL);
			definition.u8(0);
			file(CONFIGS, CREATURES, CREATURE, definition.toByteArray());
		}

		/**
		 * Carried items (config group 10), as ObjectDefinition.decodeOpcode reads them: opcode 1
		 * u16 model, 2 name (string), 23 and 25 u16 model worn and u8 offset (the two body
		 * types), 90 and 91 u16 the head model of the wearer (the two body types), 35 the first
		 * inventory option (the crate's Open), 0 ends.
		 */
		static void items() {
			Object[][] items = {
				{ CRATE_ITEM, 0, "Crate" }, { TOKEN_ITEM, 3, "Token" }, { FIGURE_ITEM, FIGURE_MODEL, "Figure" },
			};
			for (Object[] item : items) {
				Bytes definition = new Bytes();
				definition.u8(1);
				definition.shortBE((Integer) item[1]);
				definition.u8(2);
				definition.string((String) item[2]);
				if ((Integer) item[0] == CRATE_ITEM) {
					definition.u8(35);
					definition.string("Open");
				}
				if ((Integer) item[0] == FIGURE_ITEM) {
					for (int opcode : new int[] { 23, 25 }) {
						definition.u8(opcode);
						definition.shortBE(FIGURE_MODEL);
						definition.u8(0);
					}
					for (int opcode : new int[] { 90, 91 }) {
						definition.u8(opcode);
						definition.shortBE(HEAD_MODEL);
					}
				}
				definition.u8(0);
				file(CONFIGS, ITEMS, (Integer) item[0], definition.toByteArray());
			}
		}

		/**
		 * The graphic the creature shows (config group 13), as GraphicDefinition.readOpcode reads
		 * it: opcode 1 u16 model, 2 u16 sequence, 0 ends; the one ::show puts on a tile (the crate),
		 * with its sequence (as sequences() writes them); and ::show's projectile.
		 */
		static void graphics() {
			// graphic, model, sequence
			for (int[] graphic : new int[][] { { GRAPHIC, 3, ACTION_SEQUENCE }, { SHOW_GRAPHIC, 0, SHOW_SEQUENCE } }) {
				Bytes definition = new Bytes();
				definition.u8(1);
				definition.shortBE(graphic[1]);
				definition.u8(2);
				definition.shortBE(graphic[2]);
				definition.u8(0);
				file(CONFIGS, GRAPHICS, graphic[0], definition.toByteArray());
			}
			Bytes sequence = new Bytes();
			sequence.u8(1);
			sequence.shortBE(4);
			for (int frame = 0; frame < 4; frame++) {
				sequence.integer(FRAMES << 16 | frame);
			}
			for (int frame = 0; frame < 4; frame++) {
				sequence.shortBE(40);
			}
			sequence.u8(0);
			file(CONFIGS, SEQUENCES, SHOW_SEQUENCE, sequence.toByteArray());
			file(CONFIGS, GRAPHICS, PROJECTILE, new byte[] { 1, PROJECTILE_MODEL >> 8, PROJECTILE_MODEL, 0 });
		}

		/** The archives of the sound: synthesized sounds, songs, vorbis samples, instrument patches. */
		static final int SYNTHS = 4;
		static final int SONGS = 6;
		static final int VORBIS = 14;
		static final int PATCHES = 15;
		/** The song the game starts (187), and the synthesized sound it plays as the sound effect (15). */
		static final int SONG = 0;
		static final int EFFECT = 0;
		/** The instrument's two samples: a synthesized sound below note 72, a vorbis sample from 72 up. */
		static final int TONE = 1;
		static final int SAMPLE = 1;

		/**
		 * The sound (read by SoundEffect, MidiSong, InstrumentPatch and VorbisDecoder, group =
		 * id, file 0): the effect (a short 440 Hz tone) and the instrument's tone (220 Hz, a
		 * second) among the synthesized sounds, the vorbis setup (group 0) and one sample, the
		 * instrument of program 0, and a song of two notes on it.
		 */
		static void sound() {
			file(SYNTHS, EFFECT, 0, tone(440, 200));
			file(SYNTHS, TONE, 0, tone(220, 1000));
			file(VORBIS, 0, 0, vorbisSetup());
			file(VORBIS, SAMPLE, 0, vorbisSample(9));
			file(PATCHES, 0, 0, patch(TONE, SAMPLE));
			file(SONGS, SONG, 0, song());
		}

		/** An envelope: u8 form, int start, int end, u8 points, then u16 time and level each. */
		static void envelope(ByteArrayOutputStream out, int form, int start, int end, int... points) {
			out.write(form);
			writeInt(out, start);
			writeInt(out, end);
			out.write(points.length / 2);
			for (int value : points) {
				writeShort(out, value);
			}
		}

		/**
		 * A synthesized sound of one voice: a square wave of frequency Hz (pitch envelope) at full
		 * volume (volume envelope), no vibrato, tremolo or gate, voice volume 100, no reverb, the
		 * voice's length in ms and its start, no filter, nine empty voice slots, no loop.
		 */
		static byte[] tone(int frequency, int duration) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			envelope(out, 1, frequency, frequency, 0, 0, 65535, 0);
			envelope(out, 0, 0, 0, 0, 65535, 65535, 65535);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(100);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			writeShort(out, duration);
			writeShort(out, 0);
			out.write(0);
			for (int slot = 1; slot < 10; slot++) {
				out.write(0);
			}
			writeShort(out, 0);
			writeShort(out, 0);
			return out.toByteArray();
		}

		/** Bits packed least significant first, as VorbisDecoder reads them. */
		static class Bits {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			int current;
			int count;

			Bits put(int value, int bits) {
				for (int bit = 0; bit < bits; bit++) {
					current |= (value >>> bit & 1) << count;
					if (++count == 8) {
						out.write(current);
						current = 0;
						count = 0;
					}
				}
				return this;
			}

			byte[] bytes() {
				if (count > 0) {
					put(0, 8 - count);
				}
				return out.toByteArray();
			}
		}

		/**
		 * A codebook of one dimension and two entries of code length 1; with values, lookup type
		 * 1 of minimum -1 and delta 1 (floats of a 21-bit mantissa 2^20 and exponent 768), two
		 * 2-bit values 0 and 2: entry 0 is -1, entry 1 is +1.
		 */
		static void codebook(Bits bits, boolean values) {
			bits.put(0, 24).put(1, 16).put(2, 24).put(0, 1).put(0, 1).put(0, 5).put(0, 5);
			if (!values) {
				bits.put(0, 4);
				return;
			}
			bits.put(1, 4).put(0x80000000 | 768 << 21 | 1 << 20, 32).put(768 << 21 | 1 << 20, 32).put(1, 4).put(0, 1).put(0, 2).put(2, 2);
		}

		/**
		 * The vorbis setup: blocks of 256, a class book and a value book, one time entry, one
		 * floor of just its two end points (x 0 and 128), one residue over the 128 coefficients
		 * with the value book in its first pass, one mapping, one short-block mode.
		 */
		static byte[] vorbisSetup() {
			Bits bits = new Bits().put(8, 4).put(8, 4).put(1, 8);
			codebook(bits, false);
			codebook(bits, true);
			bits.put(0, 6).put(0, 16);
			bits.put(0, 6).put(1, 16).put(0, 5).put(0, 2).put(7, 4);
			bits.put(0, 6).put(1, 16).put(0, 24).put(128, 24).put(127, 24).put(0, 6).put(0, 8).put(1, 3).put(0, 1).put(1, 8);
			bits.put(0, 6).put(0, 16).put(0, 1).put(0, 1).put(0, 2).put(0, 8).put(0, 8).put(0, 8);
			bits.put(0, 6).put(0, 1).put(0, 16).put(0, 16).put(0, 8);
			return bits.bytes();
		}

		/**
		 * A vorbis sample: int rate, int sample count (each packet after the first adds 128), int
		 * loop start and end, int packet count, then each packet (u8 size, its bits: mode 0,
		 * floor used, the end points' level 220, residue +-1 over the 128 coefficients).
		 */
		static byte[] vorbisSample(int packets) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeInt(out, 22050);
			writeInt(out, (packets - 1) * 128);
			writeInt(out, 0);
			writeInt(out, 0);
			writeInt(out, packets);
			for (int packet = 0; packet < packets; packet++) {
				Bits bits = new Bits().put(0, 1).put(1, 1).put(220, 8).put(220, 8).put(0, 1);
				for (int index = 0; index < 128; index++) {
					bits.put((index * 7 + packet) % 3 == 0 ? 1 : 0, 1);
				}
				byte[] data = bits.bytes();
				out.write(data.length);
				out.write(data, 0, data.length);
			}
			return out.toByteArray();
		}

		/**
		 * An instrument patch: no exclusive class, pan or envelope set runs, one envelope set with
		 * no volume or release envelope, no volume or pan curve; two sample runs, notes below 72
		 * and the rest, playing the synthesized sound tone and the vorbis sample sample (sample
		 * id (file << 2 | kind) + 1, kind 0 synthesized, 1 vorbis), each at its own rate on note
		 * 60 (root offsets as deltas, low bytes then high bytes), volume 100 each, envelope
		 * length 128, no decay, no vibrato.
		 */
		static byte[] patch(int tone, int sample) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(72);
			out.write(0);
			for (int note = 0; note < 128; note++) {
				out.write(0);
			}
			out.write(60);
			for (int note = 1; note < 128; note++) {
				out.write(0);
			}
			writeShort(out, (tone << 2) + 1);
			writeShort(out, (sample << 2 | 1) + 1);
			out.write(99);
			out.write(99);
			out.write(127);
			out.write(0);
			out.write(0);
			return out.toByteArray();
		}

		/**
		 * A song of one track on channel 0 (program 0): the opcodes (note on, on, off, off, end),
		 * the delta times, the note numbers (60 and 72, as deltas), the note on and off
		 * velocities (as deltas), u8 track count, u16 ticks a beat (96): the notes held a beat.
		 */
		static byte[] song() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int value : new int[] { 0x00, 0x00, 0x01, 0x01, 0x07, 0, 0, 96, 0, 0, 60, 12, -12 & 0xff, 12, 100, 0, 64, 0, 1 }) {
				out.write(value);
			}
			writeShort(out, 96);
			return out.toByteArray();
		}
	}
}
