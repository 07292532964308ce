public class PacketQueue {
	public static int reservedCounter;
}
