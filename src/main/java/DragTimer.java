/**
 * Counts the ticks of the current drag. ComponentRenderer.handleMouse sets it to 0 when a drag
 * starts.
 */
public class DragTimer {
	public static int dragCycles;
}
