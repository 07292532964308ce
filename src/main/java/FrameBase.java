/**
 * Holds two shared packet counters, each starting at zero.
 */
public class FrameBase {
	public static int idlePacketCount;
	public static int swapPacketCount;
}
