public class ClientData {

	public static int lookAcceleration;
	/**
	 * The body size of each server packet by opcode, as its branch in BitmapPool.processPacket
	 * reads it: a fixed size, -1 for a one-byte size before the body, -2 for a two-byte one.
	 * Opcodes with no branch are 0, so they reach the unknown-opcode report at once.
	 */
	public static int[] packetSizes = {
		0, -1, 0, -2, 0, -2, 0, -2, 0, 0, 0, -2, 0, 0, 3, 5,
		0, 0, 0, 0, 14, 0, 2, 0, 0, 2, 0, 4, 0, 0, 0, 0,
		-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 4, 0, 0, 0, 2, 0,
		6, 0, -2, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2, 0, 0, 0,
		0, 3, 0, 0, 0, 0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 5,
		0, 0, 0, 0, 10, 0, 0, 0, 0, 0, -2, -2, 0, 0, 0, 0,
		0, 0, 0, 5, 0, 0, 0, 2, 8, 6, 0, 0, 0, 12, 0, -1,
		0, 5, 0, 0, 0, 2, 6, 11, 0, 0, 6, 4, 4, 0, 11, 8,
		4, -1, 0, 0, 0, 2, -2, 3, 1, 4, 4, 0, 0, 0, 0, 0,
		0, -1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 4,
		0, -2, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 2, 0, 15, 0, 6, 0, 0, 0, 0, 2, -1, 0, 0, 0,
		0, 0, 1, 1, 0, -1, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 2, 0, 4, 0, 0, 3, 10, 0, 0, 7,
		6, 6, 0, -2, 0, 0, 0, 7, 0, 2, 0, 0, 0, 0, 0, 0,
		6, 0, 0, 3, 0, -2, 0, 2, 6, 0, 0, 0, 0, 0, 1, 5
	};
}
