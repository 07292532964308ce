/**
 * Holds which component the mouse is over in the 3D view area, as ComponentRenderer.setHovered
 * writes it, and a public chat mode value.
 */
public class ChatSettings {

	public static int hoveredViewComponent;
	public static int publicChatMode;
}
