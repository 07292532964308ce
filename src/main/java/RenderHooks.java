public class RenderHooks {
	/** Starts the side panel's draw: its buffer (190 x 261, shown at 553, 205) becomes the target. */
	public static void beginFrame(byte guard) {
		// The guard argument is not read; any value gives the same draw.
		ViewBuffer.buffer.flushPixels(-77);
	}
}
