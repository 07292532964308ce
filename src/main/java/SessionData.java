/**
 * Holds static session state: an archive, the channel members and an idle tick count.
 */
public class SessionData {
	public static Archive archive;
	public static ChannelMember[] channelMembers;
	public static int idleTicks;
}
