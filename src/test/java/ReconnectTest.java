import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A game connection that drops: the client goes to state 40, logs in again with login type 18
 * against a small server here, and on answer 15 (the session resumed) goes on in game with the
 * new connection's ciphers.
 */
class ReconnectTest {
	@TempDir
	Path home;

	static GameString text(String value) {
		GameString text = new GameString();
		text.bytes = value.getBytes();
		text.length = text.bytes.length;
		return text;
	}

	/** What the server reads of the reconnect: the login type and the client's four seeds. */
	record Login(int type, int[] seeds, Socket socket) {
	}

	/** The login service's side, up to answer 15: handshake, seed, login block. */
	static Login answer(ServerSocket listener) throws Exception {
		Socket socket = listener.accept();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// The first byte must be 14. The byte after it is read and not checked.
		assertEquals(14, in.readUnsignedByte());
		in.readUnsignedByte();
		out.writeByte(0);
		// Answer 0, then an eight-byte seed from the server.
		out.writeLong(0x0102030405060708L);
		out.flush();
		int type = in.readUnsignedByte();
		byte[] block = new byte[in.readUnsignedByte()];
		in.readFully(block);
		ByteBuffer buffer = ByteBuffer.wrap(block);
		// Skips 4 + 1 + 16 * 4 = 69 bytes of the block to the length byte of the RSA part.
		buffer.position(4 + 1 + 16 * 4);
		byte[] rsa = new byte[buffer.get() & 0xff];
		buffer.get(rsa);
		// the key's modulus is prime, so the private exponent is e^-1 mod (n - 1)
		BigInteger n = Connection.modulus;
		BigInteger d = BufferedConnection.rsaExponent.modInverse(n.subtract(BigInteger.ONE));
		ByteBuffer plain = ByteBuffer.wrap(new BigInteger(1, rsa).modPow(d, n).toByteArray());
		// The decrypted part starts with 10, then the four session seeds.
		assertEquals(10, plain.get());
		int[] seeds = new int[4];
		for (int i = 0; i < 4; i++)
			seeds[i] = plain.getInt();
		out.writeByte(15);
		out.flush();
		return new Login(type, seeds, socket);
	}

	@Test
	void aDroppedConnectionIsResumedInGameOnAnswer15() throws Exception {
		RequestHolder.serverRequests = new ServerRequest(null, home.toFile(), 1);
		try (ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			ServerSettings.hostName = "127.0.0.1";
			// Every port points at this one listener, so the reconnect reaches answer().
			ServerConfig.port = ServerPorts.primaryPort = PortConfig.fallbackPort = listener.getLocalPort();
			Credentials.username = text("abc");
			Credentials.password = text("p");
			CachedArchive[] stores = new CachedArchive[16];
			for (int i = 0; i < 16; i++)
				stores[i] = new CachedArchive(null, null, i, false, false, false);
			ClientConfig.store0 = stores[0];
			ConfigOptions.store1 = stores[1];
			WindowFocus.store2 = stores[2];
			ServerLink.store3 = stores[3];
			StoreRefs.store4 = stores[4];
			client.mapArchive = stores[5];
			WindowFocus.store6 = stores[6];
			Actor.store7 = stores[7];
			NpcEntity.store8 = stores[8];
			StoreRefs.store9 = stores[9];
			StoreIndex.store10 = stores[10];
			Player.store11 = stores[11];
			MessageLog.store12 = stores[12];
			ExtraStores.store13 = stores[13];
			MessageLog.store14 = stores[14];
			GameState.store15 = stores[15];

			// in game on a connection whose server goes away, a packet half read
			Socket dropped = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
			// The server side of the first connection is closed at once, so the client holds a
			// dead connection.
			listener.accept().close();
			NetworkState.connection = new Connection(dropped, RequestHolder.serverRequests);
			GameState.gameState = 30;
			LoginScreen.stage = 10;
			// A half-read opcode and 751 idle ticks must both be reset by the resume.
			IncomingPacket.opcode = 65;
			SessionData.idleTicks = 751;
			TileInfo.idleLogoutTimer = 0;

			// what a failed read or write of the game connection does
			GameLogic.logout((byte) -2);
			assertEquals(40, GameState.gameState);
			assertNull(NetworkState.connection);
			assertNotNull(GameApplet.staleConnection);

			// The server side runs on another thread, because the handshake below is polled on
			// this one.
			CompletableFuture<Login> server = CompletableFuture.supplyAsync(() -> {
				try {
					return answer(listener);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			long end = System.currentTimeMillis() + 10000;
			// Polls until the state leaves 40, for up to 10 seconds.
			while (GameState.gameState == 40 && System.currentTimeMillis() < end) {
				// as client.tick calls it in state 40
				ObjectDefinition.processLoginHandshake(-113);
				Thread.sleep(2);
			}
			Login login = server.get(1, TimeUnit.SECONDS);
			assertEquals(18, login.type());
			assertEquals(30, GameState.gameState);
			assertEquals(-1, IncomingPacket.opcode);
			assertEquals(0, SessionData.idleTicks);
			assertNull(GameApplet.staleConnection);
			assertEquals(0, Network.outBuffer.position);

			// the game goes on over the new connection, through the new seeds (+ 50 inbound)
			int[] inbound = login.seeds().clone();
			for (int i = 0; i < 4; i++)
				inbound[i] += 50;
			PacketBuffer serverCipher = new PacketBuffer(5000);
			serverCipher.seedCipher(inbound, 0);
			serverCipher.writeOpcode((byte) 0, 65);
			DataOutputStream out = new DataOutputStream(login.socket().getOutputStream());
			// Opcode 65 then three bytes: the public, private and trade chat modes.
			out.write(new byte[] { serverCipher.payload[0], 1, 2, 0 });
			out.flush();
			while (NetworkState.connection.availableBytes((byte) -47) < 4 && System.currentTimeMillis() < end)
				Thread.sleep(5);
			assertTrue(BitmapPool.processPacket(44));
			assertEquals(1, ChatSettings.publicChatMode);
			assertEquals(2, ModIconNode.privateChatMode);
			assertEquals(0, FontTable.tradeChatMode);
			NetworkState.connection.close(5073);
			login.socket().close();
		}
	}
}
