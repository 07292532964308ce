public class FrameRenderer {

	public static void renderFrame(Font secondary, Font primary, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
