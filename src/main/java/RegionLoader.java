public class RegionLoader {
	public static int[] paletteB = new int[256];
	public static TextureLoader prefetchQueue = new TextureLoader();
	public static Sprite[] tabSprites;

	public static void clearStatics(int guard) {
		paletteB = null;
		prefetchQueue = null;
		tabSprites = null;
	}

	// Loading screen (game state 0): status text and percent, a bar of 304 x 34 in the middle of
	// the canvas. The third argument, the bar's colour, is only ever null (dark red).
	public static void drawLoading(GameString text, int guard, java.awt.Color color, int percent) {
		try {
			java.awt.Canvas canvas = GameFrame.canvas;
			if (FontHolder.font == null) {
				FontHolder.font = new java.awt.Font("Helvetica", java.awt.Font.BOLD, 13);
				MetricsHolder.fontMetrics = canvas.getFontMetrics(FontHolder.font);
			}
			// The font, its metrics and the bar image are made once and reused on later calls.
			if (ImageHolder.image == null)
				ImageHolder.image = canvas.createImage(304, 34);
			if (color == null)
				color = new java.awt.Color(140, 17, 17);
			// the bar is drawn off screen first, so it does not flicker
			java.awt.Graphics bar = ImageHolder.image.getGraphics();
			bar.setColor(java.awt.Color.black);
			bar.fillRect(0, 0, 304, 34);
			bar.setColor(color);
			bar.drawRect(0, 0, 303, 33);
			// At 100 percent the fill spans x 2..301, inside the outline at 0 and 303.
			bar.fillRect(2, 2, percent * 3, 30);
			if (text != null) {
				// Each byte becomes one character under ISO-8859-1.
				String line = new String(text.bytes, 0, text.length, java.nio.charset.StandardCharsets.ISO_8859_1);
				bar.setFont(FontHolder.font);
				bar.setColor(java.awt.Color.white);
				bar.drawString(line, (304 - MetricsHolder.fontMetrics.stringWidth(line)) / 2, 22);
			}
			bar.dispose();
			java.awt.Graphics graphics = canvas.getGraphics();
			// 152 is half the bar's width of 304, which centres the bar horizontally.
			int x = canvas.getWidth() / 2 - 152;
			int y = canvas.getHeight() / 2 - 18;
			graphics.setColor(java.awt.Color.black);
			// Four black fills surround the bar rather than clearing beneath it, so the bar area
			// is painted only once.
			graphics.fillRect(0, 0, canvas.getWidth(), y);
			graphics.fillRect(0, y + 34, canvas.getWidth(), canvas.getHeight() - y - 34);
			graphics.fillRect(0, y, x, 34);
			graphics.fillRect(x + 304, y, canvas.getWidth() - x - 304, 34);
			graphics.drawImage(ImageHolder.image, x, y, null);
			graphics.dispose();
		} catch (Exception e) {
			GameFrame.canvas.repaint();
		}
	}
}
