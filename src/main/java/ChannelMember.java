/**
 * Per-entry fields: a GameString name, a long nameHash and an int world.
 */
public class ChannelMember {

	public long nameHash;
	public GameString name;
	public int world;
}
