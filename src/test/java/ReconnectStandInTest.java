import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stand-in's reconnect (stubs/UpdateServer.java): a game connection it drops (the command
 * ::drop) is resumed by a login of type 18 with answer 15, and the ticks go on at once on the
 * new login's ciphers.
 */
class ReconnectStandInTest {
	@BeforeAll
	static void start() throws Exception {
		ChatStandInTest.start();
	}

	@AfterAll
	static void stop() {
		ChatStandInTest.stop();
	}

	/** A login of type 16 or 18 as the client writes it; the answer, with both ciphers seeded. */
	static int login(int type, Socket socket, PacketBuffer sending, PacketBuffer receiving) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		socket.getOutputStream().write(new byte[] { 14, 0 });
		assertEquals(0, in.readUnsignedByte());
		long seed = in.readLong();
		int[] seeds = { 1000 + type, 2000, (int) (seed >> 32), (int) seed };
		Buffer rsa = new Buffer(new byte[100]);
		rsa.writeByte(10, (byte) 0);
		for (int s : seeds)
			rsa.writeInt(true, s);
		rsa.writeInt(true, 0);
		rsa.writeLong(ChatStandInTest.name("dora"), (byte) 0);
		rsa.writeString(ChatStandInTest.text("ab"), false);
		rsa.encryptRsa(BufferedConnection.rsaExponent, Connection.modulus, 0);
		Buffer block = new Buffer(new byte[200]);
		block.writeByte(type, (byte) 0);
		block.writeByte(69 + rsa.position, (byte) 0);
		block.writeInt(true, UpdateServerTest.VERSION);
		block.writeByte(0, (byte) 0);
		for (int crc : ChatStandInTest.crcs)
			block.writeInt(true, crc);
		block.writeBytes(rsa.position, 0, 0, rsa.payload);
		socket.getOutputStream().write(block.payload, 0, block.position);
		int answer = in.readUnsignedByte();
		sending.seedCipher(seeds.clone(), 0);
		for (int i = 0; i < 4; i++)
			seeds[i] += 50;
		receiving.seedCipher(seeds, 0);
		return answer;
	}

	@Test
	void aDroppedConnectionIsResumedWithAnswer15() throws Exception {
		PacketBuffer sending = new PacketBuffer(5000);
		try (Socket first = new Socket(InetAddress.getLoopbackAddress(), ChatStandInTest.port)) {
			first.setSoTimeout(10000);
			assertEquals(2, login(16, first, sending, new PacketBuffer(5000)));
			// ::drop, as the chat line sends a command (56: u8 size, the text and a 0)
			sending.writeOpcode((byte) 0, 56);
			sending.writeByte(5, (byte) 0);
			sending.writeString(ChatStandInTest.text("drop"), false);
			first.getOutputStream().write(sending.payload, 0, sending.position);
			try {
				while (first.getInputStream().read(new byte[512]) != -1) {
				}
			} catch (IOException e) {
				// the stand-in closed it
			}
		}
		try (Socket second = new Socket(InetAddress.getLoopbackAddress(), ChatStandInTest.port)) {
			second.setSoTimeout(10000);
			PacketBuffer receiving = new PacketBuffer(5000);
			assertEquals(15, login(18, second, new PacketBuffer(5000), receiving), "the session resumed");
			// no login answer nor region follows but the next tick, on the new ciphers: what was
			// queued for it (sizes by the client's table), then the player and creature updates
			DataInputStream in = new DataInputStream(second.getInputStream());
			int opcode = -1;
			for (int packets = 0; opcode != 90 && packets < 8; packets++) {
				opcode = in.readUnsignedByte() - receiving.nextCipherValue() & 0xff;
				int size = ClientData.packetSizes[opcode];
				in.skipNBytes(size == -1 ? in.readUnsignedByte() : size == -2 ? in.readUnsignedShort() : size);
			}
			assertEquals(90, opcode);
			assertEquals(91, in.readUnsignedByte() - receiving.nextCipherValue() & 0xff);
		}
	}
}
