/**
 * Holds channelSize, one shared int that starts at zero.
 */
public class ChannelInfo {

	public static int channelSize;
}
