public class InputDevices {
	public static MouseWheel mouseWheel;

	public static void clearStatics(int guard) {
		mouseWheel = null;
	}

	/** Takes the key, mouse and wheel listeners off the canvas, as client.render does before it replaces the canvas. */
	public static void releaseInput(boolean guard) {
		// Without a canvas there are no listeners to remove.
		if (GameFrame.canvas == null)
			return;
		ImageRenderer.removeListeners((byte) -77, GameFrame.canvas);
		MidiSynthesizer.removeInputListeners(GameFrame.canvas, (byte) 17);
		// No wheel handler may have been attached.
		if (mouseWheel != null)
			mouseWheel.detach(GameFrame.canvas, 25085);
	}
}
