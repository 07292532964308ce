import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The keyboard listener (FontTable.inputHandler, added by IntLookupTable.attachInputListeners and
 * removed by ImageRenderer.removeListeners). The class also holds the static that attaches the
 * mouse listener.
 */
public class KeyHandler implements KeyListener, FocusListener {

	/**
	 * Adds the mouse, motion and focus listener; MidiSynthesizer.removeInputListeners removes the
	 * same three.
	 */
	public static void attachListeners(Component component, int guard) {
		component.addMouseListener(ViewState.drawQueue);
		component.addMouseMotionListener(ViewState.drawQueue);
		component.addFocusListener(ViewState.drawQueue);
	}

	public static void clearStatics(byte guard) {
	}

	@Override
	public void keyPressed(KeyEvent event) {
		throw new UnsupportedOperationException("not written");
	}

	@Override
	public void keyReleased(KeyEvent event) {
		throw new UnsupportedOperationException("not written");
	}

	@Override
	public void keyTyped(KeyEvent event) {
		throw new UnsupportedOperationException("not written");
	}

	@Override
	public void focusGained(FocusEvent event) {
		throw new UnsupportedOperationException("not written");
	}

	@Override
	public void focusLost(FocusEvent event) {
		throw new UnsupportedOperationException("not written");
	}
}
