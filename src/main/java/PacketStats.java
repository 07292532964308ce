/**
 * Holds two static int counters and a GameString, which start at zero and null.
 */
public class PacketStats {
	public static int packetCount;
	public static int unusedCounter;
	public static GameString waitSuffix;
}
