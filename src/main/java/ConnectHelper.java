import java.awt.Canvas;

public class ConnectHelper {
	public static void clearStatics(int guard) {
	}

	/**
	 * Takes the mouse handler (the DrawQueue in ViewState.drawQueue) off the canvas.
	 */
	public static void detachListeners(Canvas canvas, byte guard) {
		canvas.removeMouseListener(ViewState.drawQueue);
		canvas.removeMouseMotionListener(ViewState.drawQueue);
		canvas.removeFocusListener(ViewState.drawQueue);
	}
}
