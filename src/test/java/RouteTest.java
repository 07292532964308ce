import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The route finder (ActionQueue.findRoute) over the collision flags of the current plane, and the
 * walk packet it sends.
 */
public class RouteTest {
	static final int[] SEEDS = { 1, 2, 3, 4 };
	PacketBuffer serverCipher;

	@BeforeEach
	void setUp() {
		Network.outBuffer = new PacketBuffer(5000);
		Network.outBuffer.seedCipher(SEEDS.clone(), 0);
		// A second cipher seeded the same way steps through the same values as the client's, so
		// the expected opcode byte can be worked out from it.
		serverCipher = new PacketBuffer(5000);
		serverCipher.seedCipher(SEEDS.clone(), 0);
		ClientState.plane = 0;
		PortSelector.tileInfos[0] = new TileInfo(104, 104);
		// the whole scene is walkable ground: the loaded area starts blocked and the map load
		// clears it
		for (int x = 1; x < 103; x++)
			for (int y = 1; y < 103; y++)
				PortSelector.tileInfos[0].flags[x][y] = 0;
		// The packet carries the first turning point as region base plus local tile: (50, 49) goes
		// out as 3250, 3149.
		ModelBuilder.regionBaseX = 3200;
		ChatRoom.regionBaseY = 3100;
	}

	/**
	 * Only the bytes written so far, up to the buffer's position.
	 */
	byte[] sent() {
		byte[] bytes = new byte[Network.outBuffer.position];
		System.arraycopy(Network.outBuffer.payload, 0, bytes, 0, bytes.length);
		return bytes;
	}

	@Test
	void theRouteGoesRoundABlockedTile() {
		// a blocking ground decoration on (51, 50), between the player and the tile clicked
		PortSelector.tileInfos[0].addBlockedTile(120, 51, 50);
		assertTrue(ActionQueue.findRoute(true, -1, 0, 0, 0, 0, 52, 50, 0, 0, 50, 50));
		// south, east past the blocked tile (no corner is cut), north onto (52, 50): the points
		// where the way turns, the first absolute, the others from it
		byte[] expected = { (byte) (164 + serverCipher.nextCipherValue()), 8, (byte) (3250 >> 8), (byte) 3250,
				(byte) (3149 >> 8), (byte) 3149, 2, 0, 2, 1 };
		assertArrayEquals(expected, sent());
		assertEquals(52, GameState.destinationX, "the minimap flag goes on the tile walked to");
		assertEquals(50, FogSettings.destinationY);
		assertEquals(0, BitmapPool.tileFlags[51][50], "the blocked tile is never entered");
	}

	@Test
	void anEnclosedTileIsWalkedNextToOnlyWhenAskedTo() {
		// (60, 60) walled in on every side
		for (int x = 59; x <= 61; x++)
			for (int y = 59; y <= 61; y++)
				if (x != 60 || y != 60)
					PortSelector.tileInfos[0].addBlockedTile(120, x, y);
		assertFalse(ActionQueue.findRoute(false, -1, 0, 2, 0, 0, 60, 50, 0, 0, 60, 60));
		assertEquals(0, Network.outBuffer.position, "no way: nothing is sent");
		// With the first argument true the route may end at the nearest tile reached; with false
		// and no way in, findRoute fails and nothing is sent.
		assertTrue(ActionQueue.findRoute(true, -1, 0, 0, 0, 0, 60, 50, 0, 0, 60, 60));
		assertEquals(58, GameState.destinationX, "the nearest tile reached, straight west of it");
		assertEquals(60, FogSettings.destinationY);
		// an npc on (60, 58) is reached from a tile next to it (a 1 x 1 box)
		Network.outBuffer.position = 0;
		// The new packet starts from position 0, so only it is counted.
		assertTrue(ActionQueue.findRoute(false, -1, 0, 2, 1, 0, 60, 50, 0, 1, 60, 57));
		assertEquals(59, GameState.destinationX);
		assertEquals(57, FogSettings.destinationY);
	}
}
