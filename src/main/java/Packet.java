public class Packet {
	public static GameString channelOwner;
	// Interface id shown in each sidebar tab; -1 means none (65535 from the server becomes -1).
	public static int[] tabInterfaces = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
}
