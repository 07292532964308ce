/**
 * Holds one static int, hoveredChatComponent, which starts at zero.
 */
public class GroupSettings {
	public static int hoveredChatComponent;
}
