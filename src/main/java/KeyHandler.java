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

	/**
	 * Puts the key into the ring MillisTimer.pollQueue reads (game key code from
	 * FormatUtil.keyCodeMap, character from LinkedQueue.readKeyChar) and marks it held in
	 * LinkedQueue2.keysDown. A full ring drops the key.
	 */
	@Override
	public synchronized void keyPressed(KeyEvent event) {
		// Without an input handler, the key is still consumed but is neither recorded nor counted
		// against idling.
		if (FontTable.inputHandler != null) {
			LinkedQueue.keyIdleTicks = 0;
			int code = keyCode(event);
			int character = LinkedQueue.readKeyChar((byte) -100, event);
			// An unmapped key (-1) is never marked held, but it is still queued with code -1.
			if (code >= 0 && code < LinkedQueue2.keysDown.length)
				LinkedQueue2.keysDown[code] = true;
			synchronized (InputState.inputLock) {
				// The ring has 128 slots and the index wraps with & 127. For example, 127 wraps to
				// 0. One slot always stays empty, so at most 127 keys wait, and a full ring is
				// told apart from an empty one.
				int next = ToolTip.keyWriteIndex + 1 & 127;
				// When the ring is full the key is dropped from the ring, though keysDown above
				// still marks it held.
				if (next != Clock.keyReadIndex) {
					GameState.keyCodes[ToolTip.keyWriteIndex] = code;
					PendingSpawn.keyChars[ToolTip.keyWriteIndex] = character;
					ToolTip.keyWriteIndex = next;
				}
			}
		}
		// The event is consumed whether or not it was recorded.
		event.consume();
	}

	@Override
	public synchronized void keyReleased(KeyEvent event) {
		if (FontTable.inputHandler != null) {
			int code = keyCode(event);
			if (code >= 0 && code < LinkedQueue2.keysDown.length)
				LinkedQueue2.keysDown[code] = false;
		}
		event.consume();
	}

	/** The character already went with keyPressed. */
	@Override
	public void keyTyped(KeyEvent event) {
		event.consume();
	}

	/** The game tick tells the server of each change of ModelBuilder.hasFocus (packet 76). */
	@Override
	public void focusGained(FocusEvent event) {
		ModelBuilder.hasFocus = true;
	}

	/** Keys released while the focus is elsewhere never reach us, so none counts as held. */
	@Override
	public synchronized void focusLost(FocusEvent event) {
		ModelBuilder.hasFocus = false;
		// Keys already waiting in the ring stay queued. Only the held flags are cleared.
		if (FontTable.inputHandler != null) {
			for (int i = 0; i < LinkedQueue2.keysDown.length; i++)
				LinkedQueue2.keysDown[i] = false;
		}
	}

	/** The game's code for the event's key, -1 for a key the map does not cover. */
	public static int keyCode(KeyEvent event) {
		int code = event.getKeyCode();
		if (code < 0 || code >= FormatUtil.keyCodeMap.length)
			return -1;
		return FormatUtil.keyCodeMap[code];
	}
}
