/**
 * The shared 2D drawing target: a packed RGB int array of pixelsWidth x pixelsHeight, and a clip
 * rectangle. clipRight and clipBottom are exclusive. It is a cache node so that sprites
 * (Sprite extends it) can be kept in a LoginCache.
 */
public class Rasterizer2D extends CacheableNode {
	/**
	 * The array is row-major, with pixel (x, y) at x + y * pixelsWidth.
	 */
	public static int[] pixels;
	public static int pixelsWidth;
	public static int clipLeft;
	public static int clipTop;
	public static int clipRight;
	public static int clipBottom;

	/**
	 * This also resets the clip to the whole target.
	 */
	public static void setTarget(int[] pixels, int width, int height) {
		Rasterizer2D.pixels = pixels;
		pixelsWidth = width;
		Raster.height = height;
		setClip(0, 0, width, height);
	}

	public static void resetClip() {
		clipLeft = 0;
		clipTop = 0;
		clipRight = pixelsWidth;
		clipBottom = Raster.height;
	}

	/**
	 * Sets the clip to the given rectangle, cut down to the target.
	 */
	public static void setClip(int left, int top, int right, int bottom) {
		// Only the outer edges are cut. If right <= left or bottom <= top, the fills and lines
		// draw nothing.
		if (left < 0)
			left = 0;
		if (top < 0)
			top = 0;
		if (right > pixelsWidth)
			right = pixelsWidth;
		if (bottom > Raster.height)
			bottom = Raster.height;
		clipLeft = left;
		clipTop = top;
		clipRight = right;
		clipBottom = bottom;
	}

	/**
	 * clip needs at least four slots, holding left, top, right and bottom; restoreClip reads them
	 * back in that order.
	 */
	public static void getClip(int[] clip) {
		clip[0] = clipLeft;
		clip[1] = clipTop;
		clip[2] = clipRight;
		clip[3] = clipBottom;
	}

	public static void restoreClip(int[] clip) {
		clipLeft = clip[0];
		clipTop = clip[1];
		clipRight = clip[2];
		clipBottom = clip[3];
	}

	public static void fillRect(int x, int y, int width, int height, int colour) {
		if (x < clipLeft) {
			// The width loses the part cut off on the left. For example, x -5 and width 20 with
			// clipLeft 0 become x 0 and width 15.
			width -= clipLeft - x;
			x = clipLeft;
		}
		if (y < clipTop) {
			height -= clipTop - y;
			y = clipTop;
		}
		if (x + width > clipRight)
			width = clipRight - x;
		if (y + height > clipBottom)
			height = clipBottom - y;
		// Empty and fully clipped rectangles stop here, before any index is computed.
		if (width <= 0 || height <= 0)
			return;
		// step jumps from the end of one row to the start of the next.
		int step = pixelsWidth - width;
		int offset = x + y * pixelsWidth;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++)
				pixels[offset++] = colour;
			offset += step;
		}
	}

	/**
	 * Mixes colour over the area with weight alpha out of 256 (256 is opaque).
	 */
	public static void fillRectAlpha(int x, int y, int width, int height, int colour, int alpha) {
		if (x < clipLeft) {
			width -= clipLeft - x;
			x = clipLeft;
		}
		if (y < clipTop) {
			height -= clipTop - y;
			y = clipTop;
		}
		if (x + width > clipRight)
			width = clipRight - x;
		if (y + height > clipBottom)
			height = clipBottom - y;
		if (width <= 0 || height <= 0)
			return;
		// The colour is weighted by alpha once. Each pixel then becomes (bg·(256 - alpha) +
		// fg·alpha) >> 8, so alpha 128 over bg 0 with fg 200 gives 100.
		int inverse = 256 - alpha;
		int red = (colour >> 16 & 0xff) * alpha;
		int green = (colour >> 8 & 0xff) * alpha;
		int blue = (colour & 0xff) * alpha;
		int step = pixelsWidth - width;
		int offset = x + y * pixelsWidth;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int background = pixels[offset];
				// The + binds before the >>, so the whole mixed sum is shifted.
				int r = (background >> 16 & 0xff) * inverse + red >> 8;
				int g = (background >> 8 & 0xff) * inverse + green >> 8;
				int b = (background & 0xff) * inverse + blue >> 8;
				pixels[offset++] = (r << 16) + (g << 8) + b;
			}
			offset += step;
		}
	}

	public static void drawRect(int x, int y, int width, int height, int colour) {
		// Each corner is written by two lines, which is harmless for an opaque colour.
		drawHorizontalLine(x, y, width, colour);
		drawHorizontalLine(x, y + height - 1, width, colour);
		drawVerticalLine(x, y, height, colour);
		drawVerticalLine(x + width - 1, y, height, colour);
	}

	/**
	 * The outline of the rectangle, each pixel mixed with colour at weight alpha out of 256.
	 * The corners are mixed once.
	 */
	public static void drawRectAlpha(int x, int y, int width, int height, int colour, int alpha) {
		if (width <= 0 || height <= 0)
			return;
		int inverse = 256 - alpha;
		int red = (colour >> 16 & 0xff) * alpha;
		int green = (colour >> 8 & 0xff) * alpha;
		int blue = (colour & 0xff) * alpha;
		// Every pixel is visited once, so corners are mixed once, and rows outside the clip are
		// skipped.
		for (int py = y; py < y + height; py++) {
			if (py < clipTop || py >= clipBottom)
				continue;
			boolean edgeRow = py == y || py == y + height - 1;
			for (int px = x; px < x + width; px++) {
				// In the middle rows only the two side pixels are mixed.
				if (!edgeRow && px != x && px != x + width - 1)
					continue;
				if (px < clipLeft || px >= clipRight)
					continue;
				int index = px + py * pixelsWidth;
				int background = pixels[index];
				int r = (background >> 16 & 0xff) * inverse + red >> 8;
				int g = (background >> 8 & 0xff) * inverse + green >> 8;
				int b = (background & 0xff) * inverse + blue >> 8;
				pixels[index] = (r << 16) + (g << 8) + b;
			}
		}
	}

	public static void drawHorizontalLine(int x, int y, int length, int colour) {
		// A row outside the clip draws nothing, and a length cut to zero or below runs no loop.
		if (y < clipTop || y >= clipBottom)
			return;
		if (x < clipLeft) {
			length -= clipLeft - x;
			x = clipLeft;
		}
		if (x + length > clipRight)
			length = clipRight - x;
		int offset = x + y * pixelsWidth;
		for (int i = 0; i < length; i++)
			pixels[offset + i] = colour;
	}

	public static void drawVerticalLine(int x, int y, int length, int colour) {
		if (x < clipLeft || x >= clipRight)
			return;
		if (y < clipTop) {
			length -= clipTop - y;
			y = clipTop;
		}
		if (y + length > clipBottom)
			length = clipBottom - y;
		int offset = x + y * pixelsWidth;
		for (int i = 0; i < length; i++)
			pixels[offset + i * pixelsWidth] = colour;
	}

	/**
	 * Draws a one pixel line from x1, y1 to x2, y2, both ends included, stepping along the longer
	 * axis in 16.16 fixed point.
	 */
	public static void drawLine(int x1, int y1, int x2, int y2, int colour) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// Horizontal and vertical lines take the clipped line paths. The length counts both ends,
		// hence dx + 1.
		if (dy == 0) {
			if (dx >= 0)
				drawHorizontalLine(x1, y1, dx + 1, colour);
			else
				drawHorizontalLine(x2, y1, 1 - dx, colour);
			return;
		}
		if (dx == 0) {
			if (dy >= 0)
				drawVerticalLine(x1, y1, dy + 1, colour);
			else
				drawVerticalLine(x1, y2, 1 - dy, colour);
			return;
		}
		if (Math.abs(dx) >= Math.abs(dy)) {
			// The ends are swapped so that x increases. Negating dy keeps the slope's sign for the
			// new direction.
			if (dx < 0) {
				int t = x1; x1 = x2; x2 = t;
				t = y1; y1 = y2; y2 = t;
				dy = -dy;
			}
			// This is a 16.16 step of at most one pixel, because |dx| >= |dy|. For example, dx 10
			// and dy 3 give 19660.
			int slope = (dy << 16) / Math.abs(x2 - x1);
			// Adding 32768, half a pixel, makes >> 16 round to the nearest pixel.
			int yFixed = (y1 << 16) + 32768;
			for (int x = x1; x <= x2; x++) {
				int y = yFixed >> 16;
				// Clipping is done pixel by pixel, so the ends may lie off the target.
				if (x >= clipLeft && x < clipRight && y >= clipTop && y < clipBottom)
					pixels[x + y * pixelsWidth] = colour;
				yFixed += slope;
			}
		} else {
			if (dy < 0) {
				int t = x1; x1 = x2; x2 = t;
				t = y1; y1 = y2; y2 = t;
				dx = -dx;
			}
			int slope = (dx << 16) / Math.abs(y2 - y1);
			int xFixed = (x1 << 16) + 32768;
			for (int y = y1; y <= y2; y++) {
				int x = xFixed >> 16;
				if (x >= clipLeft && x < clipRight && y >= clipTop && y < clipBottom)
					pixels[x + y * pixelsWidth] = colour;
				xFixed += slope;
			}
		}
	}

	/**
	 * Replaces each pixel of a width x height image with the average of itself and its (up to
	 * eight) neighbours, channel by channel. Reads from a copy, so the result does not feed back.
	 */
	public static void blurPixels(int[] pixels, int width, int height) {
		int[] source = new int[width * height];
		System.arraycopy(pixels, 0, source, 0, source.length);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int red = 0;
				int green = 0;
				int blue = 0;
				int count = 0;
				for (int ny = y - 1; ny <= y + 1; ny++) {
					if (ny < 0 || ny >= height)
						continue;
					for (int nx = x - 1; nx <= x + 1; nx++) {
						if (nx < 0 || nx >= width)
							continue;
						int colour = source[nx + ny * width];
						red += colour >> 16 & 0xff;
						green += colour >> 8 & 0xff;
						blue += colour & 0xff;
						count++;
					}
				}
				// count is 4 at corners, 6 on edges and 9 inside.
				pixels[x + y * width] = (red / count << 16) + (green / count << 8) + blue / count;
			}
		}
	}

	/**
	 * Only the array is dropped; the sizes and clip keep their values.
	 */
	public static void clearStatics() {
		pixels = null;
	}
}
