public class GameView {

	public static void clearStatics(byte guard) {
	}

	/**
	 * The full-screen frame (gameState 35): the full-screen interface and its second interface
	 * (both over the whole 765 x 503 canvas), then the menu when it is open, into the canvas-sized
	 * buffer, painted at 0, 0.
	 */
	public static void drawFullscreenFrame(byte guard) {
		TileInfo.renderer.flushPixels(-100);
		SpriteUtil.flushBuffers();
		Rasterizer3D.resetBounds();
		LabelTable.advanceWidgetAnimations(0, ConfigOptions.fullscreenInterfaceId);
		MillisTimer.drawInterface(ConfigOptions.fullscreenInterfaceId, 503, 0, 3, (byte) 92, 0, 765);
		// -1 means there is no second interface. When one is set, it is drawn after the
		// full-screen interface, so it lies over it.
		if (OverlayState.sideOverlayId != -1) {
			LabelTable.advanceWidgetAnimations(0, OverlayState.sideOverlayId);
			MillisTimer.drawInterface(OverlayState.sideOverlayId, 503, 0, 3, (byte) 92, 0, 765);
		}
		// The menu comes last so that it covers both interfaces.
		if (UiState.menuOpen) {
			// ~menuLayout equals -2 only when menuLayout is 1, so layout 1 gets the alternative
			// menu and every other layout gets drawMenu.
			if (~MenuConfig.menuLayout != -2)
				UiEvents.drawMenu(16776960);
			else
				MenuRenderer.drawAltMenu(-1);
		}
		// If painting the buffer throws, the frame is dropped and a repaint is requested, so the
		// draw loop goes on.
		try {
			TileInfo.renderer.paint(GameFrame.canvas.getGraphics(), 0, 0, (byte) -125);
		} catch (Exception e) {
			GameFrame.canvas.repaint();
		}
		client.ticksSinceDraw = 0;
	}
}
