import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/** Collects wheel rotation between two readRotation calls. */
public class MouseWheel implements MouseWheelListener {
	public int rotation;

	public void attach(byte guard, Component component) {
		component.addMouseWheelListener(this);
	}

	public void detach(Component component, int guard) {
		component.removeMouseWheelListener(this);
	}

	/** Returns the rotation since the last call and starts counting again. */
	public synchronized int readRotation(byte guard) {
		// Both this and mouseWheelMoved hold the lock, so a notch from the AWT event thread lands
		// either before the read or after the reset and is never lost between them.
		int value = rotation;
		rotation = 0;
		return value;
	}

	@Override
	public synchronized void mouseWheelMoved(MouseWheelEvent event) {
		// Notches toward the user add and notches away subtract: three toward and one away between
		// reads give 2.
		rotation += event.getWheelRotation();
	}

	public static void clearStatics(byte guard) {
	}
}
