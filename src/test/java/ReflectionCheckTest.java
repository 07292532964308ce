import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A reflection check (packet 5) through the client's dispatcher, answered by the game tick's
 * step (client.processReflectionChecks) with packet 107 in the outgoing buffer.
 */
class ReflectionCheckTest {
	static final int[] SEEDS = { 5, 6, 7, 8 };
	/** The field the check reads. */
	public static int probe = 1234567;

	@TempDir
	Path home;
	ServerSocket listener;
	Socket server;

	@BeforeEach
	void connect() throws Exception {
		RequestHolder.serverRequests = new ServerRequest(null, home.toFile(), 1);
		listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		server = listener.accept();
		NetworkState.connection = new Connection(client, RequestHolder.serverRequests);
		GameString.inBuffer = new PacketBuffer(5000);
		GameString.inBuffer.seedCipher(SEEDS.clone(), 0);
		Network.outBuffer = new PacketBuffer(5000);
		Network.outBuffer.seedCipher(SEEDS.clone(), 0);
		IncomingPacket.opcode = -1;
	}

	@AfterEach
	void close() throws Exception {
		NetworkState.connection.close(5073);
		server.close();
		listener.close();
	}

	static void string(ByteArrayOutputStream out, String text) {
		out.writeBytes(text.getBytes());
		out.write(0);
	}

	@Test
	void aFieldCheckIsAnsweredWithTheFieldsValue() throws Exception {
		// packet 5: u8 count, u16 id, then per check u8 kind (0: read an int field), class, field
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(1);
		// Id 0x1234, high byte first.
		body.write(0x12);
		body.write(0x34);
		body.write(0);
		// The test class is in the default package, so its bare name is the class name.
		string(body, "ReflectionCheckTest");
		string(body, "probe");
		PacketBuffer serverCipher = new PacketBuffer(5000);
		serverCipher.seedCipher(SEEDS.clone(), 0);
		serverCipher.writeOpcode((byte) 0, 5);
		OutputStream toClient = server.getOutputStream();
		toClient.write(serverCipher.payload[0]);
		toClient.write(body.size() >> 8);
		toClient.write(body.size());
		toClient.write(body.toByteArray());
		toClient.flush();
		long end = System.currentTimeMillis() + 5000;
		// 3 counts the opcode and the two size bytes.
		while (NetworkState.connection.availableBytes((byte) -47) < 3 + body.size() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertTrue(BitmapPool.processPacket(44));
		assertEquals(-1, IncomingPacket.opcode);

		// the tick's step answers once the platform thread has looked the field up
		while (Network.outBuffer.position == 0 && System.currentTimeMillis() < end) {
			client.processReflectionChecks(107, Network.outBuffer, -20923);
			Thread.sleep(5);
		}
		PacketBuffer reply = new PacketBuffer(Network.outBuffer.payload);
		PacketBuffer clientCipher = new PacketBuffer(5000);
		clientCipher.seedCipher(SEEDS.clone(), 0);
		// 107: opcode, u8 size, int id, per check u8 0 and the int value, then the CRC-32 of
		// the id and the answers
		assertEquals(107, (reply.payload[0] - clientCipher.nextCipherValue()) & 0xff);
		int size = reply.payload[1] & 0xff;
		// 13 bytes: id 4, kind 1, value 4, CRC 4.
		assertEquals(4 + 1 + 4 + 4, size);
		assertEquals(2 + size, Network.outBuffer.position);
		reply.position = 2;
		assertEquals(0x1234, reply.readInt((byte) 0));
		assertEquals(0, reply.readUByte((byte) 0));
		assertEquals(1234567, reply.readInt((byte) 0));
		CRC32 crc = new CRC32();
		// The CRC covers the 9 bytes after the size byte: the id and the answers.
		crc.update(reply.payload, 2, 9);
		assertEquals((int) crc.getValue(), reply.readInt((byte) 0));
		// The answered check has left the queue.
		assertNull(CursorSetExtra.reflectionQueue.first(-1));
	}
}
