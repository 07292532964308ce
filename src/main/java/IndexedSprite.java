/**
 * A palette sprite: each byte of pixels is an index into palette, index 0 being transparent. The
 * trimmed width x height block sits at offsetX, offsetY inside a fullWidth x fullHeight canvas.
 */
public class IndexedSprite {
	public byte[] pixels;
	public int[] palette;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int fullWidth;
	public int fullHeight;

	/**
	 * Expands the trimmed block to the full canvas, so that width and height become fullWidth and
	 * fullHeight and the offsets 0. The added border is index 0.
	 */
	public void normalize() {
		// A sprite that is already full size is left untouched and keeps its pixels array.
		if (width == fullWidth && height == fullHeight)
			return;
		// A new Java array is zero-filled, which is why the added border comes out as index 0.
		byte[] expanded = new byte[fullWidth * fullHeight];
		int src = 0;
		for (int y = 0; y < height; y++) {
			// Each trimmed row lands at its place in the full canvas. For example, with fullWidth
			// 10, offsetX 2 and offsetY 3, row 0 starts at 2 + 3 * 10 = 32. The block must fit,
			// with offsetX + width <= fullWidth and offsetY + height <= fullHeight, or the copy
			// runs out of bounds.
			int dst = offsetX + (y + offsetY) * fullWidth;
			for (int x = 0; x < width; x++)
				expanded[dst++] = pixels[src++];
		}
		// The size and offsets are replaced only after the loop, because the copy still reads the
		// old values.
		pixels = expanded;
		width = fullWidth;
		height = fullHeight;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Adds the shifts to the red, green and blue of every palette colour, clamped to 0..255.
	 */
	public void shiftColors(int redShift, int greenShift, int blueShift) {
		for (int i = 0; i < palette.length; i++) {
			// Each channel is shifted and clamped on its own. For example, red 0x80 with redShift
			// 200 gives 328, which clamps to 255.
			int red = (palette[i] >> 16 & 0xff) + redShift;
			if (red < 0)
				red = 0;
			else if (red > 255)
				red = 255;
			int green = (palette[i] >> 8 & 0xff) + greenShift;
			if (green < 0)
				green = 0;
			else if (green > 255)
				green = 255;
			int blue = (palette[i] & 0xff) + blueShift;
			if (blue < 0)
				blue = 0;
			else if (blue > 255)
				blue = 255;
			// The rebuilt colour has no bits above blue, red and green. Entry 0 is shifted too,
			// but draw never paints index 0.
			palette[i] = (red << 16) + (green << 8) + blue;
		}
	}

	/**
	 * Draws the sprite with its top-left canvas corner at x, y, clipped to the drawing area.
	 * Index 0 is transparent.
	 */
	public void draw(int x, int y) {
		// The offsets move the trimmed block to its place inside the full canvas whose corner is
		// x, y.
		int x1 = x + offsetX;
		int y1 = y + offsetY;
		int src = 0;
		int w = width;
		int h = height;
		int srcSkip = 0;
		// Rows above the clip are skipped in the source. For example, y1 = -3 with clipTop 0 cuts
		// 3 rows, so src starts at 3 * width.
		if (y1 < Rasterizer2D.clipTop) {
			int cut = Rasterizer2D.clipTop - y1;
			h -= cut;
			y1 = Rasterizer2D.clipTop;
			src += cut * width;
		}
		// Clipping at the bottom only shortens the run of rows.
		if (y1 + h > Rasterizer2D.clipBottom)
			h -= y1 + h - Rasterizer2D.clipBottom;
		// Clipping on the left skips the first cut columns of each row. src moves once here, and
		// srcSkip carries the same shift from row to row. For example, with width 20 and cut 5,
		// rows are read from 5, 25, 45 and so on.
		if (x1 < Rasterizer2D.clipLeft) {
			int cut = Rasterizer2D.clipLeft - x1;
			w -= cut;
			x1 = Rasterizer2D.clipLeft;
			src += cut;
			srcSkip += cut;
		}
		// clipRight is exclusive. Columns cut on the right are only skipped in the source.
		if (x1 + w > Rasterizer2D.clipRight) {
			int cut = x1 + w - Rasterizer2D.clipRight;
			w -= cut;
			srcSkip += cut;
		}
		// The sprite lies wholly outside the clip, or the cuts used up its whole size.
		if (w <= 0 || h <= 0)
			return;
		int[] target = Rasterizer2D.pixels;
		// This assumes the clip bounds lie inside the pixelsWidth-wide buffer.
		int dest = x1 + y1 * Rasterizer2D.pixelsWidth;
		int destSkip = Rasterizer2D.pixelsWidth - w;
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				// The byte is signed, so the index is masked for the palette. For example, byte -1
				// reads palette[255]. Only byte 0 counts as transparent.
				int index = pixels[src++];
				if (index != 0)
					target[dest] = palette[index & 0xff];
				dest++;
			}
			src += srcSkip;
			dest += destSkip;
		}
	}
}
