/**
 * Holds two static ints, reservedCounter and bufferOffset, both starting at zero.
 */
public class PacketQueue {
	public static int reservedCounter;
	public static int bufferOffset;
}
