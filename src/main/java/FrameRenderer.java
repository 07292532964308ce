public class FrameRenderer {

	/** A full redraw of the title screen: the background into its frame buffer, then the rest as every frame. */
	public static void renderFrame(Font secondary, Font primary, byte guard) {
		TileInfo.renderer.flushPixels(-100);
		// The background goes first so the rest of the screen draws over it.
		LoadCounter.background.drawUnscaled(0, 0);
		RedrawState.fullRedraw = false;
		ModalMenu.drawScreen(primary, (byte) 49, secondary);
	}
}
