/**
 * Holds hoveredSideComponent, one shared int that starts at zero.
 */
public class ChatFilter {

	public static int hoveredSideComponent;
}
