/**
 * Holds one shared int, packetCount, which starts at zero.
 */
public class FrameSet {
	public static int packetCount;
}
