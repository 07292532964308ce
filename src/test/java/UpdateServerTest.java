import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The client's own update code (client.updateJs5, IntEntry.processNetworkQueue, CachedArchive and
 * the loading steps up to stage 40) against the stand-in update server, stubs/UpdateServer.java.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateServerTest {
	static final int VERSION = 7;
	static Process server;
	static Process fullServer;
	static int port;
	static int fullPort;
	/**
	 * Static, so this one directory holds the disk store for the whole class. The later tests use
	 * the groups the first one downloaded, which is why the order is fixed.
	 */
	@TempDir
	static Path store;

	@BeforeAll
	static void start() throws Exception {
		port = freePort();
		server = standIn(port, 100);
		fullPort = freePort();
		// With at most 0 clients, each update handshake is counted before the check, so every one
		// is over the limit and answered full (7).
		fullServer = standIn(fullPort, 0);
		RequestHolder.serverRequests = new ServerRequest(null, store.toFile(), 16);
		ServerSettings.hostName = "127.0.0.1";
		// the disk store as client.setUp opens it
		Node.cacheFile = new CacheFile(RequestHolder.serverRequests.dataFile, 5200, 0);
		for (int i = 0; i < 16; i++)
			CacheIndexes.cacheFiles[i] = new CacheFile(RequestHolder.serverRequests.indexFiles[i], 6000, 0);
		SceneNode.masterCacheFile = new CacheFile(RequestHolder.serverRequests.masterIndexFile, 6000, 0);
		MemorySettings.cacheStore = new SoundMixer(255, Node.cacheFile, SceneNode.masterCacheFile, 500000);
	}

	@AfterAll
	static void stop() {
		server.destroy();
		fullServer.destroy();
	}

	@Test
	@Order(1)
	void downloadsTheDataStore() throws Exception {
		client app = connect(port, VERSION);
		// One 20-second budget for all the loops of this test. On a stall the assertions below
		// fail instead of the test hanging.
		long end = System.currentTimeMillis() + 20000;
		while (GameApplet.loadingStage < 45 && System.currentTimeMillis() < end) {
			app.processJs5((byte) -57);
			PortSelector.deliverCompletedReads((byte) -120);
			LoginCache.advanceLoading(21);
			Thread.sleep(5);
		}
		assertEquals(45, GameApplet.loadingStage, "every archive's index is here and checked");
		// the groups the disk did not have follow; then the disk thread writes the last of them
		while (RequestStats.normalInFlight + UrgentRequestState.pendingCount + FrameCounter.normalQueued
				+ PacketBuffer.urgentQueued > 0 && System.currentTimeMillis() < end) {
			app.processJs5((byte) -57);
			Thread.sleep(5);
		}
		while (IoQueues.requestQueue.first(-1) != null && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// a font as loading stage 50 finds it, by name
		CachedArchive sprites = NpcEntity.store8;
		assertNotNull(sprites.getFile(Actor.fullText, NameConstants.emptyName, (byte) 0));
		// every group is on disk as sent, checksum and version trailer included
		SoundMixer disk = new SoundMixer(8, Node.cacheFile, CacheIndexes.cacheFiles[8], 1000000);
		for (int group = 0; group < sprites.groupFileCounts.length; group++) {
			if (sprites.groupFileCounts[group] == 0)
				continue;
			byte[] data = disk.read(0, group);
			CRC32 crc = new CRC32();
			// The last two bytes are the version trailer, which the checksum does not cover.
			crc.update(data, 0, data.length - 2);
			assertEquals(sprites.crcs[group], (int) crc.getValue());
			assertEquals(sprites.groupVersions[group], (data[data.length - 2] & 0xff) << 8 | data[data.length - 1] & 0xff);
		}
	}

	@Test
	@Order(2)
	void givesUpAfterBadChecksums() throws Exception {
		// Not connect, so the update connection the first test opened stays in use.
		client app = newClient();
		CachedArchive sprites = NpcEntity.store8;
		// the client now expects another checksum than the group has, and asks the server for it
		sprites.crcs[0] ^= 1;
		sprites.readyFlags[0] = false;
		sprites.entries[0] = null;
		sprites.requestFile((byte) -1, 0);
		run(app, true);
		assertEquals("js5crc", app.error);
		assertNotEquals(0, DownloadRequest.xorKey, "the connections after a bad checksum are xored");
	}

	@Test
	@Order(3)
	void stopsWhenOutOfDate() throws Exception {
		client app = connect(port, VERSION + 1);
		run(app, false);
		assertEquals("js5connect_outofdate", app.error);
	}

	@Test
	@Order(4)
	void stopsWhenTheServerIsFull() throws Exception {
		client app = connect(fullPort, VERSION);
		run(app, false);
		assertEquals("js5connect_full", app.error);
	}

	@Test
	@Order(5)
	void logsInAndReadsTheRegionPacket() throws Exception {
		// the loading steps go on to the fonts, which the map load's message box uses
		client app = connect(port, VERSION);
		long end = System.currentTimeMillis() + 20000;
		while (ChatFontNode.boldFont == null && System.currentTimeMillis() < end) {
			app.processJs5((byte) -57);
			LoginCache.advanceLoading(21);
			Thread.sleep(5);
		}
		assertEquals(25, login("alice", "ab"), "the region packet puts the client in state 25");
		// the stand-in's start tile 3222, 3218: chunk 402, 402, so the scene's base is 3168, 3168
		assertEquals(3168, ModelBuilder.regionBaseX);
		assertEquals(3168, ChatRoom.regionBaseY);
		// Chunk 402 gives regions (402 - 6) / 8 = 49 to (402 + 6) / 8 = 51 on each axis.
		assertEquals(9, FrameBuffer.regionIds.length, "3 x 3 regions around the start");
		assertNotNull(TimerTask.localPlayer);
		assertEquals(0, Network.outBuffer.position, "game packets start from an empty buffer");
	}

	@Test
	@Order(6)
	void answersWrongPasswordNameInUseAndUnreadableBlock() throws Exception {
		// alice stays logged in on the connection of the test before
		Connection first = NetworkState.connection;
		// Kept aside and cleared, so the logins below leave alice's connection open and she stays
		// online for the "already logged in" answer.
		NetworkState.connection = null;
		// Alice's first login set her password to "ab", so "xy" is refused.
		assertEquals(10, login("alice", "xy"));
		assertSame(FrameCounter.currentInvalidText, LoginTexts.headerLine2, "3: invalid username or password");
		assertEquals(10, login("alice", "ab"));
		assertSame(LabelTable.alreadyLoggedInText, LoginTexts.headerLine1, "5: already logged in");
		// from three characters on the RSA block's plaintext passes the modulus
		assertEquals(10, login("bob", "abc"));
		assertSame(ModalMenu.fallbackText, LoginTexts.headerLine2, "22: invalid login packet");
		first.close(5073);
	}

	/** Logs in through the client's own handshake, as Login on the title screen starts it. */
	static int login(String name, String password) throws Exception {
		client.version = VERSION;
		ServerConfig.port = ServerPorts.primaryPort = PortConfig.fallbackPort = port;
		Credentials.username = GameString.ofBytes(name.getBytes(), 0, name.length());
		Credentials.password = GameString.ofBytes(password.getBytes(), 0, password.length());
		LoginScreen.stage = 0;
		RetryNode.pendingCount = 0;
		Player.cachesLoaded = true;
		GameFrame.canvas = new java.awt.Canvas();
		GameState.gameState = 20;
		long end = System.currentTimeMillis() + 20000;
		// The handshake leaves state 20 when it ends. These tests see 25 after the region packet
		// and 10 after a refusal.
		while (GameState.gameState == 20 && System.currentTimeMillis() < end) {
			ObjectDefinition.processLoginHandshake(89);
			Thread.sleep(5);
		}
		return GameState.gameState;
	}

	/** Runs the update code until the client stops with an error. */
	static void run(client app, boolean requests) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// 1000 is the state the client is in once it has stopped with an error (app.error).
		while (GameState.gameState != 1000 && System.currentTimeMillis() < end) {
			// The checksum test needs its queued request sent, while the handshake tests drive
			// updateJs5 alone.
			if (requests)
				app.processJs5((byte) -57);
			else
				app.updateJs5(-5807);
			Thread.sleep(5);
		}
		assertEquals(1000, GameState.gameState);
	}

	/** A client at loading state 0 whose update connection goes to port (both ports) with version. */
	static client connect(int port, int version) throws Exception {
		// Closed so that each test makes a handshake of its own.
		if (client.updateConnection != null)
			client.updateConnection.close(5073);
		client.updateConnection = null;
		client.version = version;
		ServerConfig.port = port;
		ServerPorts.primaryPort = port;
		PortConfig.fallbackPort = port;
		// Reset so that the retries, delays and checksum failures of an earlier test do not carry
		// into this one.
		ConnectState.connectStep = 0;
		ConnectAttempts.attempts = 0;
		ModeSettings.retryDelay = 0;
		ErrorCounter.crcFailureCount = 0;
		GameState.gameState = 0;
		return newClient();
	}

	/** The applet shell cannot be made without a display; its constructor is not needed here. */
	static client newClient() throws Exception {
		// allocateInstance runs no constructor or field initialiser of client, so every instance
		// field starts at its default.
		java.lang.reflect.Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		Object unsafe = field.get(null);
		return (client) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, client.class);
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts the stand-in as its README says and waits until it listens. */
	static Process standIn(int port, int most) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process process = new ProcessBuilder(java, "stubs/UpdateServer.java", "" + port, "" + VERSION, "" + most)
				.redirectErrorStream(true).start();
		CountDownLatch listening = new CountDownLatch(1);
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;)
					if (line.contains("listening"))
						listening.countDown();
			} catch (Exception e) {
				// the stand-in stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
		assertTrue(listening.await(60, TimeUnit.SECONDS), "the stand-in starts");
		return process;
	}
}
