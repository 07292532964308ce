/**
 * Holds the x of the press inside the dragged component. ComponentRenderer.handleMouse sets it to
 * the click x minus the component's left edge.
 */
public class DragOffsets {
	public static int dragOffsetX;
}
