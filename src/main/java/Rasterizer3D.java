/**
 * Rasterizes triangles into the shared Rasterizer2D.pixels buffer, either in one solid colour,
 * with brightness interpolated into a 65536-entry colour palette, or with a perspective-corrected,
 * shaded texture. Each triangle method finds the topmost vertex and walks two edges down the rows
 * in 16.16 fixed point. It hands each row to a span filler (fillSolidSpan, fillGouraudSpan or
 * drawPerspectiveSpan), which writes pixels starting at rowOffsets[row]. All state is static and
 * shared: setBounds sizes the area, fills rowOffsets and recentres; setCenter may then move the
 * centre; buildPalette fills the palette that Gouraud spans read. The span fillers read alpha,
 * clipping, opaque and perspective on every call, and drawTexturedTriangle overwrites opaque and
 * perspective for each texture it draws.
 */
public class Rasterizer3D extends Rasterizer2D {
	/**
	 * Sine samples in 16.16 fixed point: entry i holds sin(i * 0.0030679615) * 65536, truncated by
	 * the int cast, so no magnitude exceeds 65536.
	 */
	public static int[] sinTable;
	public static int[] cosTable;
	/**
	 * Index into Rasterizer2D.pixels of the first pixel of each drawing-area row; setBounds fills
	 * entries 0 to height-1, and every triangle method starts its row walk at rowOffsets[topRow],
	 * then adds pixelsWidth per row.
	 */
	public static int[] rowOffsets;
	/**
	 * Area width; when clipping is on, the span fillers clamp endX to this value, so pixel x =
	 * width is never written.
	 */
	public static int width;
	/**
	 * Area height; triangle methods clamp vertex rows to it and draw nothing when the topmost
	 * vertex is at or below it.
	 */
	public static int height;
	/**
	 * Centre column in area coordinates; drawPerspectiveSpan measures each span's start from here
	 * when it positions the texture numerators.
	 */
	public static int centerX;
	/**
	 * Centre row in area coordinates; drawTexturedTriangle measures the first drawn row from here.
	 */
	public static int centerY;
	/**
	 * Area edges relative to the centre, e.g. width 512 with centerX 256 gives leftOffset -256 and
	 * rightOffset 256.
	 */
	public static int leftOffset;
	public static int rightOffset;
	public static int topOffset;
	public static int bottomOffset;
	/**
	 * Weight kept for the pixel already in the buffer: 0 makes spans overwrite, otherwise each
	 * channel becomes new*(256-alpha)/256 + old*alpha/256, so 64 keeps a quarter of the old
	 * colour.
	 */
	public static int alpha = 0;
	/**
	 * When true, span fillers clamp startX to 0 and endX to width before writing; when false they
	 * write the span as given, so it must already lie within the row.
	 */
	public static boolean clipping = false;
	/**
	 * When false, textured spans leave a pixel unchanged wherever the shifted texel is 0; when
	 * true every texel is written.
	 */
	public static boolean opaque = false;
	// Selects the 64x64 texel path instead of the 128x128 one.
	public static boolean perspective = false;
	/**
	 * When true, fillGouraudSpan looks up one palette colour per 4 pixels instead of one per
	 * pixel.
	 */
	public static boolean blockInterpolation = true;
	/**
	 * 512 rows of 128 colours laid out row-major, filled by fillPaletteRange; an index is row*128
	 * + column, the form adjustBrightness returns.
	 */
	public static int[] palette;
	/**
	 * Entry n holds 32768/n (entry 0 stays 0), so multiplying by it and shifting right 15 divides
	 * by n; span fillers use it to turn a span's total change into a per-block step.
	 */
	public static int[] reciprocalSmall;
	/**
	 * Entry n holds 65536/n; entry 0 stays 0.
	 */
	public static int[] reciprocalLarge;
	/**
	 * Provides texel arrays and per-texture flags to drawTexturedTriangle; set through
	 * setTextureSource.
	 */
	public static BitMath textureSource;

	static {
		// Allocates every lookup table when the class loads; rowOffsets starts with room for 1024
		// rows, and setBounds replaces it when a taller area is requested.
		reciprocalSmall = new int[512];
		reciprocalLarge = new int[2048];
		sinTable = new int[2048];
		cosTable = new int[2048];
		palette = new int[65536];
		rowOffsets = new int[1024];
		// Starts at 1 because n = 0 has no reciprocal; index 0 keeps its default 0.
		for (int i = 1; i < 512; i++)
			reciprocalSmall[i] = 32768 / i;
		for (int i = 1; i < 2048; i++)
			reciprocalLarge[i] = 65536 / i;
		for (int i = 0; i < 2048; i++) {
			sinTable[i] = (int) (Math.sin(i * 0.0030679615) * 65536.0D);
			cosTable[i] = (int) (Math.cos(i * 0.0030679615) * 65536.0D);
		}
	}

	/**
	 * Places the centre at the middle of the area, e.g. width 512 and height 334 give centre
	 * (256,167), leftOffset -256, rightOffset 256, topOffset -167 and bottomOffset 167. setBounds
	 * calls this, so a centre chosen earlier with setCenter does not survive a bounds change.
	 */
	public static void updateCenterOffsets() {
		centerX = width / 2;
		centerY = height / 2;
		leftOffset = -centerX;
		rightOffset = width - centerX;
		topOffset = -centerY;
		bottomOffset = height - centerY;
	}

	/**
	 * Raises each 8-bit channel, taken as a fraction of 256, to the power gamma, scales back and
	 * truncates; e.g. a channel of 128 with gamma 2 gives 0.5^2 * 256 = 64. Red is read as colour
	 * >> 16 with no mask, so any bits above bit 23 feed into the red term.
	 */
	public static int gammaCorrect(int colour, double gamma) {
		return ((int) (Math.pow((colour >> 16) / 256.0D, gamma) * 256.0D) << 16)
				+ ((int) (Math.pow((colour >> 8 & 0xff) / 256.0D, gamma) * 256.0D) << 8)
				+ (int) (Math.pow((colour & 0xff) / 256.0D, gamma) * 256.0D);
	}

	/**
	 * Moves the centre to (x,y) given in whole-buffer pixels. The area's top-left is recovered
	 * from rowOffsets[0], the row being the quotient by pixelsWidth and the column the remainder.
	 * E.g. pixelsWidth 765 and rowOffsets[0] 3064 give row 4 and column 4, so setCenter(260,171)
	 * yields centre (256,167). It relies on setBounds having filled rowOffsets for the current
	 * area.
	 */
	public static void setCenter(int x, int y) {
		int offset = rowOffsets[0];
		int row = offset / Rasterizer2D.pixelsWidth;
		centerX = x - (offset - row * Rasterizer2D.pixelsWidth);
		centerY = y - row;
		leftOffset = -centerX;
		rightOffset = width - centerX;
		topOffset = -centerY;
		bottomOffset = height - centerY;
	}

	/**
	 * Drops every lookup table; setBounds, the span fillers and the triangle methods all index
	 * these arrays, so after this call they would dereference null.
	 */
	public static void destroy() {
		rowOffsets = null;
		palette = null;
		textureSource = null;
		reciprocalSmall = null;
		reciprocalLarge = null;
		sinTable = null;
		cosTable = null;
	}

	/**
	 * Turns clipping on when any of x, y or z is below 0 or above width; all three values are
	 * compared with width.
	 */
	public static void updateClipping(int x, int y, int z) {
		clipping = x < 0 || x > width || y < 0 || y > width || z < 0 || z > width;
	}

	public static void setTextureSource(BitMath texture) {
		textureSource = texture;
	}

	/**
	 * Fills all 512 palette rows (65536 entries) using brightness as the gamma exponent for
	 * gammaCorrect; since a fraction below 1 shrinks when raised to a power above 1, larger values
	 * darken the palette.
	 */
	public static void buildPalette(double brightness) {
		fillPaletteRange(brightness, 0, 512);
	}

	/**
	 * Fills pixels from startX (inclusive) to endX (exclusive) of the row starting at
	 * dst[dstOffset], colouring each from palette[u >> 8] as u moves linearly from startU to endU.
	 * The triangle methods pass brightness << 8, so u >> 8 is the palette index.
	 */
	public static void fillGouraudSpan(int[] dst, int dstOffset, int dstStride, int length, int startX, int endX,
			int startU, int endU) {
		// Block mode: one palette lookup per 4 pixels, with step holding the change in u per
		// 4-pixel block.
		if (blockInterpolation) {
			int step, offset, length2;
			if (clipping) {
				int clipStep;
				// In clipping mode, spans of 3 pixels or fewer get no gradient and are drawn
				// entirely in the start colour.
				if (endX - startX > 3)
					clipStep = (endU - startU) / (endX - startX);
				else
					clipStep = 0;
				if (endX > width)
					endX = width;
				// A span starting left of the area is moved to x = 0; startX is negative, so
				// subtracting startX * clipStep advances startU by the skipped pixels, e.g. startX
				// -10 with clipStep 20 adds 200.
				if (startX < 0) {
					startU -= startX * clipStep;
					startX = 0;
				}
				// Clamping can leave nothing to draw, e.g. a span lying wholly right of width ends
				// up with startX >= endX.
				if (startX >= endX)
					return;
				offset = dstOffset + startX;
				// length2 counts whole 4-pixel blocks; the 0-3 leftover pixels are drawn after the
				// block loop.
				length2 = endX - startX >> 2;
				step = clipStep << 2;
			} else {
				if (startX >= endX)
					return;
				offset = dstOffset + startX;
				length2 = endX - startX >> 2;
				// step = (endU - startU) / length2, computed as a multiply by 32768/length2 and a
				// shift of 15; e.g. a change of 8192 over 40 pixels gives length2 10,
				// reciprocalSmall[10] = 3276 and step 819. length2 indexes a 512-entry table, so
				// an unclipped span must be narrower than 2048 pixels.
				if (length2 > 0)
					step = (endU - startU) * reciprocalSmall[length2] >> 15;
				else
					step = 0;
			}
			// Opaque writes: each block repeats one colour four times and then advances u by one
			// block step.
			if (alpha == 0) {
				while (--length2 >= 0) {
					int colour = palette[startU >> 8];
					startU += step;
					dst[offset++] = colour;
					dst[offset++] = colour;
					dst[offset++] = colour;
					dst[offset++] = colour;
				}
				// Leftover pixels share the colour at the current u without advancing it; e.g. a
				// 42-pixel span draws 10 blocks and then 2 pixels of the eleventh colour.
				length2 = endX - startX & 3;
				if (length2 > 0) {
					int colour = palette[startU >> 8];
					do
						dst[offset++] = colour;
					while (--length2 > 0);
				}
			} else {
				// alpha2 weights the pixel already in dst and alpha3 the new colour; the new
				// colour is scaled once per block and shared by its 4 pixels.
				int alpha2 = alpha;
				int alpha3 = 256 - alpha;
				while (--length2 >= 0) {
					int sourceColour = palette[startU >> 8];
					startU += step;
					// Red and blue are multiplied together under mask 0xff00ff, with green's byte
					// between them keeping the two products apart; the trailing masks drop bits
					// shifted down from the channel above.
					int colour = ((sourceColour & 0xff00ff) * alpha3 >> 8 & 0xff00ff)
							+ ((sourceColour & 0xff00) * alpha3 >> 8 & 0xff00);
					// Java evaluates the left-hand dst[offset] before the right side, so the store
					// lands at the index both reads use; the offset++ in the second read then
					// moves on to the next pixel.
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
				}
				// The 0-3 leftover pixels blend with one pre-scaled colour; the do-while is
				// reached only when at least one pixel remains.
				length2 = endX - startX & 3;
				if (length2 > 0) {
					int sourceColour = palette[startU >> 8];
					sourceColour = ((sourceColour & 0xff00ff) * alpha3 >> 8 & 0xff00ff)
							+ ((sourceColour & 0xff00) * alpha3 >> 8 & 0xff00);
					do
						dst[offset] = sourceColour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
								+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
					while (--length2 > 0);
				}
			}
		} else if (startX < endX) {
			// Per-pixel mode: u advances by the integer per-pixel slope, e.g. 8192 over 40 pixels
			// gives 204. The enclosing startX < endX test keeps the divisor from being 0.
			int step = (endU - startU) / (endX - startX);
			if (clipping) {
				if (endX > width)
					endX = width;
				// Same left clip as block mode, but using the per-pixel slope directly.
				if (startX < 0) {
					startU -= startX * step;
					startX = 0;
				}
				if (startX >= endX)
					return;
			}
			int offset = dstOffset + startX;
			int length2 = endX - startX;
			// length2 is at least 1 here, so the do-while writes exactly endX - startX pixels.
			if (alpha == 0) {
				do {
					dst[offset++] = palette[startU >> 8];
					startU += step;
				} while (--length2 > 0);
			} else {
				int alpha2 = alpha;
				int alpha3 = 256 - alpha;
				do {
					int sourceColour = palette[startU >> 8];
					startU += step;
					sourceColour = ((sourceColour & 0xff00ff) * alpha3 >> 8 & 0xff00ff)
							+ ((sourceColour & 0xff00) * alpha3 >> 8 & 0xff00);
					dst[offset] = sourceColour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
				} while (--length2 > 0);
			}
		}
	}

	/**
	 * Fills pixels from startX (inclusive) to endX (exclusive) of the row at dstOffset with one
	 * colour, four per loop pass followed by the 0-3 remainder. Because the colour does not vary,
	 * clamping startX needs no adjustment.
	 */
	public static void fillSolidSpan(int[] dst, int dstOffset, int colour, int length, int startX, int endX) {
		if (clipping) {
			if (endX > width)
				endX = width;
			if (startX < 0)
				startX = 0;
		}
		// Skips empty, reversed or fully clipped spans.
		if (startX < endX) {
			int offset = dstOffset + startX;
			int length2 = endX - startX >> 2;
			if (alpha == 0) {
				while (--length2 >= 0) {
					dst[offset++] = colour;
					dst[offset++] = colour;
					dst[offset++] = colour;
					dst[offset++] = colour;
				}
				length2 = endX - startX & 3;
				while (--length2 >= 0)
					dst[offset++] = colour;
			} else {
				int alpha2 = alpha;
				int alpha3 = 256 - alpha;
				// Pre-scales the colour once by 256 - alpha, so each pixel only adds its own
				// scaled old value; e.g. alpha 128 with white over black gives 0x7f7f7f.
				colour = ((colour & 0xff00ff) * alpha3 >> 8 & 0xff00ff)
						+ ((colour & 0xff00) * alpha3 >> 8 & 0xff00);
				while (--length2 >= 0) {
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
				}
				// The remainder is 0-3 pixels; the while loop, unlike the do-while in
				// fillGouraudSpan, also handles 0.
				length2 = endX - startX & 3;
				while (--length2 >= 0)
					dst[offset] = colour + ((dst[offset] & 0xff00ff) * alpha2 >> 8 & 0xff00ff)
							+ ((dst[offset++] & 0xff00) * alpha2 >> 8 & 0xff00);
			}
		}
	}

	/**
	 * Keeps the palette-row bits (0xff80) of a colour index and scales its 7-bit lightness column
	 * by (127 - brightness)/128, clamped to 2..126. E.g. colour 0x2250 (column 80) with brightness
	 * 63 gives 64*80 >> 7 = 40, so 0x2228. Brightness above 127 makes the product negative, which
	 * the clamp turns into 2.
	 */
	public static int adjustBrightness(int colour, int brightness) {
		int adjustedBrightness = (127 - brightness) * (colour & 0x7f) >> 7;
		if (adjustedBrightness < 2)
			adjustedBrightness = 2;
		else if (adjustedBrightness > 126)
			adjustedBrightness = 126;
		return (colour & 0xff80) + adjustedBrightness;
	}

	/**
	 * Sets the area to the rectangle from (min_x,min_y) inclusive to (max_x,max_y) exclusive,
	 * recentres it and rebuilds rowOffsets. E.g. (4,4)-(516,338) with pixelsWidth 765 gives width
	 * 512, height 334, rowOffsets[0] = 3064 and rowOffsets[1] = 3829.
	 */
	public static void setBounds(int min_x, int min_y, int max_x, int max_y) {
		width = max_x - min_x;
		height = max_y - min_y;
		updateCenterOffsets();
		// rowOffsets only grows, so entries at height and beyond may hold offsets from an earlier,
		// taller area; triangle methods only start at rows below height.
		if (rowOffsets.length < height)
			rowOffsets = new int[ArrayUtil.capacityFor(1457791400, height)];
		int offset = min_y * Rasterizer2D.pixelsWidth + min_x;
		for (int y = 0; y < height; y++) {
			rowOffsets[y] = offset;
			offset += Rasterizer2D.pixelsWidth;
		}
	}

	/**
	 * Restores the area to Rasterizer2D's current clip rectangle.
	 */
	public static void resetBounds() {
		setBounds(Rasterizer2D.clipLeft, Rasterizer2D.clipTop, Rasterizer2D.clipRight, Rasterizer2D.clipBottom);
	}

	/**
	 * Fills a triangle whose vertex brightness values are palette indexes. The values are
	 * interpolated in 17.15 fixed point and passed to fillGouraudSpan as value << 8, the >> 7 of a
	 * << 15 value. Edge A joins vertices 0 and 1, C joins 1 and 2, and B joins 2 and 0. Each slope
	 * is the change in x or brightness per row, and stays 0 for a horizontal edge so no division
	 * by zero occurs.
	 */
	public static void drawGouraudTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int brightness0,
			int brightness1, int brightness2) {
		int dxA = 0;
		int duA = 0;
		if (y1 != y0) {
			dxA = (x1 - x0 << 16) / (y1 - y0);
			duA = (brightness1 - brightness0 << 15) / (y1 - y0);
		}
		int dxC = 0;
		int duC = 0;
		if (y2 != y1) {
			dxC = (x2 - x1 << 16) / (y2 - y1);
			duC = (brightness2 - brightness1 << 15) / (y2 - y1);
		}
		int dxB = 0;
		int duB = 0;
		if (y2 != y0) {
			dxB = (x0 - x2 << 16) / (y0 - y2);
			duB = (brightness0 - brightness2 << 15) / (y0 - y2);
		}
		// Case 1: vertex 0 is topmost. Nothing is drawn when it lies at or below the last row; the
		// lower vertices are clamped to height so the row loops stop at the bottom of the area.
		if (y0 <= y1 && y0 <= y2) {
			if (y0 < height) {
				if (y1 > height)
					y1 = height;
				if (y2 > height)
					y2 = height;
				// Vertex 1 is the middle vertex: edges B and A run from vertex 0 down to y1, then
				// B and C run on to y2.
				if (y1 < y2) {
					int xA;
					int xB = xA = x0 << 16;
					int uA;
					int u2 = uA = brightness0 << 15;
					// If the top is above the area, both edges advance by the -y0 rows they would
					// have walked; e.g. y0 = -5 with dxB equal to 2.5 in 16.16 moves xB right by
					// 12.5 pixels. Drawing then starts at row 0.
					if (y0 < 0) {
						xB -= dxB * y0;
						xA -= dxA * y0;
						u2 -= duB * y0;
						uA -= duA * y0;
						y0 = 0;
					}
					int xC = x1 << 16;
					int uC = brightness1 << 15;
					// A middle vertex that is also above the area starts edge C part-way down, at
					// row 0.
					if (y1 < 0) {
						xC -= dxC * y1;
						uC -= duC * y1;
						y1 = 0;
					}
					// Decides which edge is on the left, because fillGouraudSpan draws nothing
					// when startX >= endX. Normally B is left when its slope is smaller than A's.
					// With a flat top (y0 == y1), A is horizontal and both remaining edges meet at
					// vertex 2, so B is left when dxB > dxC.
					if (y0 != y1 && dxB < dxA || y0 == y1 && dxB > dxC) {
						// Turns y2 and y1 into row counts for the two halves; y2 is rewritten
						// first because it needs the still-absolute y1, and y0 stays absolute to
						// pick the start row.
						y2 -= y1;
						y1 -= y0;
						int offset = rowOffsets[y0];
						// --y1 >= 0 runs exactly y1 times, and not at all when the count is 0 or
						// negative.
						while (--y1 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xB >> 16, xA >> 16,
									u2 >> 7, uA >> 7);
							xB += dxB;
							xA += dxA;
							u2 += duB;
							uA += duA;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y2 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xB >> 16, xC >> 16,
									u2 >> 7, uC >> 7);
							xB += dxB;
							xC += dxC;
							u2 += duB;
							uC += duC;
							offset += Rasterizer2D.pixelsWidth;
						}
					} else {
						y2 -= y1;
						y1 -= y0;
						int offset = rowOffsets[y0];
						while (--y1 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xA >> 16, xB >> 16,
									uA >> 7, u2 >> 7);
							xB += dxB;
							xA += dxA;
							u2 += duB;
							uA += duA;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y2 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xC >> 16, xB >> 16,
									uC >> 7, u2 >> 7);
							xB += dxB;
							xC += dxC;
							u2 += duB;
							uC += duC;
							offset += Rasterizer2D.pixelsWidth;
						}
					}
				} else {
					// Vertex 2 is the middle vertex: edges B and A run down to y2, then C (from
					// vertex 2) and A run on to y1.
					int x5;
					int x4 = x5 = x0 << 16;
					int u3;
					int uA = u3 = brightness0 << 15;
					if (y0 < 0) {
						x5 -= dxB * y0;
						x4 -= dxA * y0;
						u3 -= duB * y0;
						uA -= duA * y0;
						y0 = 0;
					}
					int xC = x2 << 16;
					int uC = brightness2 << 15;
					// A middle vertex above the area applies dxC with the negative y2, so edge C
					// starts at row 0.
					if (y2 < 0) {
						xC -= dxC * y2;
						uC -= duC * y2;
						y2 = 0;
					}
					// With y0 == y2 the flat top is edge B, so the left edge is chosen by
					// comparing C with A.
					if (y0 != y2 && dxB < dxA || y0 == y2 && dxC > dxA) {
						y1 -= y2;
						y2 -= y0;
						int offset = rowOffsets[y0];
						while (--y2 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x5 >> 16, x4 >> 16,
									u3 >> 7, uA >> 7);
							x5 += dxB;
							x4 += dxA;
							u3 += duB;
							uA += duA;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y1 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xC >> 16, x4 >> 16,
									uC >> 7, uA >> 7);
							xC += dxC;
							x4 += dxA;
							uC += duC;
							uA += duA;
							offset += Rasterizer2D.pixelsWidth;
						}
					} else {
						y1 -= y2;
						y2 -= y0;
						int offset = rowOffsets[y0];
						while (--y2 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x4 >> 16, x5 >> 16,
									uA >> 7, u3 >> 7);
							x5 += dxB;
							x4 += dxA;
							u3 += duB;
							uA += duA;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y1 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x4 >> 16, xC >> 16,
									uA >> 7, uC >> 7);
							xC += dxC;
							x4 += dxA;
							uC += duC;
							uA += duA;
							offset += Rasterizer2D.pixelsWidth;
						}
					}
				}
			}
		} else if (y1 <= y2) {
			// Case 2: vertex 1 is topmost (y1 < y0 and y1 <= y2). Edges A and C leave it; each
			// half is walked as in case 1, with the vertex roles rotated.
			if (y1 < height) {
				if (y2 > height)
					y2 = height;
				if (y0 > height)
					y0 = height;
				// Vertex 2 is the middle vertex: A and C run down to y2, then A and B run on to
				// y0.
				if (y2 < y0) {
					int xA;
					int xB = xA = x1 << 16;
					int uA;
					int u2 = uA = brightness1 << 15;
					if (y1 < 0) {
						xB -= dxA * y1;
						xA -= dxC * y1;
						u2 -= duA * y1;
						uA -= duC * y1;
						y1 = 0;
					}
					int xC = x2 << 16;
					int uC = brightness2 << 15;
					if (y2 < 0) {
						xC -= dxB * y2;
						uC -= duB * y2;
						y2 = 0;
					}
					// With a flat top (y1 == y2) edge C is horizontal, so A is compared with B
					// instead.
					if (y1 != y2 && dxA < dxC || y1 == y2 && dxA > dxB) {
						y0 -= y2;
						y2 -= y1;
						int offset = rowOffsets[y1];
						while (--y2 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xB >> 16, xA >> 16,
									u2 >> 7, uA >> 7);
							xB += dxA;
							xA += dxC;
							u2 += duA;
							uA += duC;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y0 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xB >> 16, xC >> 16,
									u2 >> 7, uC >> 7);
							xB += dxA;
							xC += dxB;
							u2 += duA;
							uC += duB;
							offset += Rasterizer2D.pixelsWidth;
						}
					} else {
						y0 -= y2;
						y2 -= y1;
						int offset = rowOffsets[y1];
						while (--y2 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xA >> 16, xB >> 16,
									uA >> 7, u2 >> 7);
							xB += dxA;
							xA += dxC;
							u2 += duA;
							uA += duC;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y0 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xC >> 16, xB >> 16,
									uC >> 7, u2 >> 7);
							xB += dxA;
							xC += dxB;
							u2 += duA;
							uC += duB;
							offset += Rasterizer2D.pixelsWidth;
						}
					}
				} else {
					// Vertex 0 is the middle vertex: A and C run down to y0, then B from vertex 0
					// and C run on to y2.
					int x5;
					int x4 = x5 = x1 << 16;
					int u3;
					int uA = u3 = brightness1 << 15;
					if (y1 < 0) {
						x5 -= dxA * y1;
						x4 -= dxC * y1;
						u3 -= duA * y1;
						uA -= duC * y1;
						y1 = 0;
					}
					int xC = x0 << 16;
					int uC = brightness0 << 15;
					if (y0 < 0) {
						xC -= dxB * y0;
						uC -= duB * y0;
						y0 = 0;
					}
					// Only the slopes of the two edges leaving vertex 1 decide the order here.
					if (dxA < dxC) {
						y2 -= y0;
						y0 -= y1;
						int offset = rowOffsets[y1];
						while (--y0 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x5 >> 16, x4 >> 16,
									u3 >> 7, uA >> 7);
							x5 += dxA;
							x4 += dxC;
							u3 += duA;
							uA += duC;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y2 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xC >> 16, x4 >> 16,
									uC >> 7, uA >> 7);
							xC += dxB;
							x4 += dxC;
							uC += duB;
							uA += duC;
							offset += Rasterizer2D.pixelsWidth;
						}
					} else {
						y2 -= y0;
						y0 -= y1;
						int offset = rowOffsets[y1];
						while (--y0 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x4 >> 16, x5 >> 16,
									uA >> 7, u3 >> 7);
							x5 += dxA;
							x4 += dxC;
							u3 += duA;
							uA += duC;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y2 >= 0) {
							fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x4 >> 16, xC >> 16,
									uA >> 7, uC >> 7);
							xC += dxB;
							x4 += dxC;
							uC += duB;
							uA += duC;
							offset += Rasterizer2D.pixelsWidth;
						}
					}
				}
			}
		} else if (y2 < height) {
			// Case 3: vertex 2 is topmost; edges C and B leave it, and the rest mirrors the cases
			// above.
			if (y0 > height)
				y0 = height;
			if (y1 > height)
				y1 = height;
			// Vertex 0 is the middle vertex: C and B run down to y0, then C and A run on to y1.
			if (y0 < y1) {
				int xA;
				int xB = xA = x2 << 16;
				int uA;
				int u2 = uA = brightness2 << 15;
				if (y2 < 0) {
					xB -= dxC * y2;
					xA -= dxB * y2;
					u2 -= duC * y2;
					uA -= duB * y2;
					y2 = 0;
				}
				int xC = x0 << 16;
				int uC = brightness0 << 15;
				if (y0 < 0) {
					xC -= dxA * y0;
					uC -= duA * y0;
					y0 = 0;
				}
				if (dxC < dxB) {
					y1 -= y0;
					y0 -= y2;
					int offset = rowOffsets[y2];
					while (--y0 >= 0) {
						fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xB >> 16, xA >> 16, u2 >> 7,
								uA >> 7);
						xB += dxC;
						xA += dxB;
						u2 += duC;
						uA += duB;
						offset += Rasterizer2D.pixelsWidth;
					}
					while (--y1 >= 0) {
						fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xB >> 16, xC >> 16, u2 >> 7,
								uC >> 7);
						xB += dxC;
						xC += dxA;
						u2 += duC;
						uC += duA;
						offset += Rasterizer2D.pixelsWidth;
					}
				} else {
					y1 -= y0;
					y0 -= y2;
					int offset = rowOffsets[y2];
					while (--y0 >= 0) {
						fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xA >> 16, xB >> 16, uA >> 7,
								u2 >> 7);
						xB += dxC;
						xA += dxB;
						u2 += duC;
						uA += duB;
						offset += Rasterizer2D.pixelsWidth;
					}
					while (--y1 >= 0) {
						fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xC >> 16, xB >> 16, uC >> 7,
								u2 >> 7);
						xB += dxC;
						xC += dxA;
						u2 += duC;
						uC += duA;
						offset += Rasterizer2D.pixelsWidth;
					}
				}
			} else {
				// Vertex 1 is the middle vertex: C and B run down to y1, then A from vertex 1 and
				// B run on to y0.
				int x5;
				int x4 = x5 = x2 << 16;
				int u3;
				int uA = u3 = brightness2 << 15;
				if (y2 < 0) {
					x5 -= dxC * y2;
					x4 -= dxB * y2;
					u3 -= duC * y2;
					uA -= duB * y2;
					y2 = 0;
				}
				int xC = x1 << 16;
				int uC = brightness1 << 15;
				if (y1 < 0) {
					xC -= dxA * y1;
					uC -= duA * y1;
					y1 = 0;
				}
				if (dxC < dxB) {
					y0 -= y1;
					y1 -= y2;
					int offset = rowOffsets[y2];
					while (--y1 >= 0) {
						fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x5 >> 16, x4 >> 16, u3 >> 7,
								uA >> 7);
						x5 += dxC;
						x4 += dxB;
						u3 += duC;
						uA += duB;
						offset += Rasterizer2D.pixelsWidth;
					}
					while (--y0 >= 0) {
						fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, xC >> 16, x4 >> 16, uC >> 7,
								uA >> 7);
						xC += dxA;
						x4 += dxB;
						uC += duA;
						uA += duB;
						offset += Rasterizer2D.pixelsWidth;
					}
				} else {
					y0 -= y1;
					y1 -= y2;
					int offset = rowOffsets[y2];
					while (--y1 >= 0) {
						fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x4 >> 16, x5 >> 16, uA >> 7,
								u3 >> 7);
						x5 += dxC;
						x4 += dxB;
						u3 += duC;
						uA += duB;
						offset += Rasterizer2D.pixelsWidth;
					}
					while (--y0 >= 0) {
						fillGouraudSpan(Rasterizer2D.pixels, offset, 0, 0, x4 >> 16, xC >> 16, uA >> 7,
								uC >> 7);
						xC += dxA;
						x4 += dxB;
						uC += duA;
						uA += duB;
						offset += Rasterizer2D.pixelsWidth;
					}
				}
			}
		}
	}

	/**
	 * Fills a triangle in one colour. Vertex ordering, clipping and the edge walk follow
	 * drawGouraudTriangle without brightness, and every row goes to fillSolidSpan.
	 */
	public static void drawFlatTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int colour) {
		int dxA = 0;
		if (y1 != y0)
			dxA = (x1 - x0 << 16) / (y1 - y0);
		int dxC = 0;
		if (y2 != y1)
			dxC = (x2 - x1 << 16) / (y2 - y1);
		int dxB = 0;
		if (y2 != y0)
			dxB = (x0 - x2 << 16) / (y0 - y2);
		// Case 1: vertex 0 is topmost; nothing is drawn when it is at or below the last row.
		if (y0 <= y1 && y0 <= y2) {
			if (y0 < height) {
				if (y1 > height)
					y1 = height;
				if (y2 > height)
					y2 = height;
				// Vertex 1 is the middle vertex: B and A run down to y1, then B and C run on to
				// y2.
				if (y1 < y2) {
					int xA;
					int xB = xA = x0 << 16;
					if (y0 < 0) {
						xB -= dxB * y0;
						xA -= dxA * y0;
						y0 = 0;
					}
					int xC = x1 << 16;
					if (y1 < 0) {
						xC -= dxC * y1;
						y1 = 0;
					}
					// Left/right choice as in drawGouraudTriangle; fillSolidSpan returns without
					// drawing when startX >= endX, so a wrong order would leave rows empty.
					if (y0 != y1 && dxB < dxA || y0 == y1 && dxB > dxC) {
						y2 -= y1;
						y1 -= y0;
						int offset = rowOffsets[y0];
						while (--y1 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, xA >> 16);
							xB += dxB;
							xA += dxA;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y2 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, xC >> 16);
							xB += dxB;
							xC += dxC;
							offset += Rasterizer2D.pixelsWidth;
						}
					} else {
						y2 -= y1;
						y1 -= y0;
						int offset = rowOffsets[y0];
						while (--y1 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xA >> 16, xB >> 16);
							xB += dxB;
							xA += dxA;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y2 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xC >> 16, xB >> 16);
							xB += dxB;
							xC += dxC;
							offset += Rasterizer2D.pixelsWidth;
						}
					}
				} else {
					// Vertex 2 is the middle vertex: B and A run down to y2, then C and A run on
					// to y1.
					int x4;
					int xB = x4 = x0 << 16;
					if (y0 < 0) {
						xB -= dxB * y0;
						x4 -= dxA * y0;
						y0 = 0;
					}
					int xC = x2 << 16;
					if (y2 < 0) {
						xC -= dxC * y2;
						y2 = 0;
					}
					// A flat top along edge B (y0 == y2) compares C with A.
					if (y0 != y2 && dxB < dxA || y0 == y2 && dxC > dxA) {
						y1 -= y2;
						y2 -= y0;
						int offset = rowOffsets[y0];
						while (--y2 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, x4 >> 16);
							xB += dxB;
							x4 += dxA;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y1 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xC >> 16, x4 >> 16);
							xC += dxC;
							x4 += dxA;
							offset += Rasterizer2D.pixelsWidth;
						}
					} else {
						y1 -= y2;
						y2 -= y0;
						int offset = rowOffsets[y0];
						while (--y2 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, x4 >> 16, xB >> 16);
							xB += dxB;
							x4 += dxA;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y1 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, x4 >> 16, xC >> 16);
							xC += dxC;
							x4 += dxA;
							offset += Rasterizer2D.pixelsWidth;
						}
					}
				}
			}
		} else if (y1 <= y2) {
			// Case 2: vertex 1 is topmost, with edges A and C leaving it.
			if (y1 < height) {
				if (y2 > height)
					y2 = height;
				if (y0 > height)
					y0 = height;
				// Vertex 2 is the middle vertex: A and C run down to y2, then A and B run on to
				// y0.
				if (y2 < y0) {
					int xA;
					int xB = xA = x1 << 16;
					if (y1 < 0) {
						xB -= dxA * y1;
						xA -= dxC * y1;
						y1 = 0;
					}
					int xC = x2 << 16;
					if (y2 < 0) {
						xC -= dxB * y2;
						y2 = 0;
					}
					if (y1 != y2 && dxA < dxC || y1 == y2 && dxA > dxB) {
						y0 -= y2;
						y2 -= y1;
						int offset = rowOffsets[y1];
						while (--y2 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, xA >> 16);
							xB += dxA;
							xA += dxC;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y0 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, xC >> 16);
							xB += dxA;
							xC += dxB;
							offset += Rasterizer2D.pixelsWidth;
						}
					} else {
						y0 -= y2;
						y2 -= y1;
						int offset = rowOffsets[y1];
						while (--y2 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xA >> 16, xB >> 16);
							xB += dxA;
							xA += dxC;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y0 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xC >> 16, xB >> 16);
							xB += dxA;
							xC += dxB;
							offset += Rasterizer2D.pixelsWidth;
						}
					}
				} else {
					// Vertex 0 is the middle vertex: A and C run down to y0, then B and C run on
					// to y2.
					int x4;
					int xB = x4 = x1 << 16;
					if (y1 < 0) {
						xB -= dxA * y1;
						x4 -= dxC * y1;
						y1 = 0;
					}
					int xC = x0 << 16;
					if (y0 < 0) {
						xC -= dxB * y0;
						y0 = 0;
					}
					if (dxA < dxC) {
						y2 -= y0;
						y0 -= y1;
						int offset = rowOffsets[y1];
						while (--y0 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, x4 >> 16);
							xB += dxA;
							x4 += dxC;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y2 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xC >> 16, x4 >> 16);
							xC += dxB;
							x4 += dxC;
							offset += Rasterizer2D.pixelsWidth;
						}
					} else {
						y2 -= y0;
						y0 -= y1;
						int offset = rowOffsets[y1];
						while (--y0 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, x4 >> 16, xB >> 16);
							xB += dxA;
							x4 += dxC;
							offset += Rasterizer2D.pixelsWidth;
						}
						while (--y2 >= 0) {
							fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, x4 >> 16, xC >> 16);
							xC += dxB;
							x4 += dxC;
							offset += Rasterizer2D.pixelsWidth;
						}
					}
				}
			}
		} else if (y2 < height) {
			// Case 3: vertex 2 is topmost, with edges C and B leaving it; the lower vertices are
			// clamped to height.
			if (y0 > height)
				y0 = height;
			if (y1 > height)
				y1 = height;
			// Vertex 0 is the middle vertex: C and B run down to y0, then C and A run on to y1.
			if (y0 < y1) {
				int xA;
				int xB = xA = x2 << 16;
				if (y2 < 0) {
					xB -= dxC * y2;
					xA -= dxB * y2;
					y2 = 0;
				}
				int xC = x0 << 16;
				if (y0 < 0) {
					xC -= dxA * y0;
					y0 = 0;
				}
				if (dxC < dxB) {
					y1 -= y0;
					y0 -= y2;
					int offset = rowOffsets[y2];
					while (--y0 >= 0) {
						fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, xA >> 16);
						xB += dxC;
						xA += dxB;
						offset += Rasterizer2D.pixelsWidth;
					}
					while (--y1 >= 0) {
						fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, xC >> 16);
						xB += dxC;
						xC += dxA;
						offset += Rasterizer2D.pixelsWidth;
					}
				} else {
					y1 -= y0;
					y0 -= y2;
					int offset = rowOffsets[y2];
					while (--y0 >= 0) {
						fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xA >> 16, xB >> 16);
						xB += dxC;
						xA += dxB;
						offset += Rasterizer2D.pixelsWidth;
					}
					while (--y1 >= 0) {
						fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xC >> 16, xB >> 16);
						xB += dxC;
						xC += dxA;
						offset += Rasterizer2D.pixelsWidth;
					}
				}
			} else {
				// Vertex 1 is the middle vertex: C and B run down to y1, then A and B run on to
				// y0.
				int x4;
				int xB = x4 = x2 << 16;
				if (y2 < 0) {
					xB -= dxC * y2;
					x4 -= dxB * y2;
					y2 = 0;
				}
				int xC = x1 << 16;
				if (y1 < 0) {
					xC -= dxA * y1;
					y1 = 0;
				}
				if (dxC < dxB) {
					y0 -= y1;
					y1 -= y2;
					int offset = rowOffsets[y2];
					while (--y1 >= 0) {
						fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xB >> 16, x4 >> 16);
						xB += dxC;
						x4 += dxB;
						offset += Rasterizer2D.pixelsWidth;
					}
					while (--y0 >= 0) {
						fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, xC >> 16, x4 >> 16);
						xC += dxA;
						x4 += dxB;
						offset += Rasterizer2D.pixelsWidth;
					}
				} else {
					y0 -= y1;
					y1 -= y2;
					int offset = rowOffsets[y2];
					while (--y1 >= 0) {
						fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, x4 >> 16, xB >> 16);
						xB += dxC;
						x4 += dxB;
						offset += Rasterizer2D.pixelsWidth;
					}
					while (--y0 >= 0) {
						fillSolidSpan(Rasterizer2D.pixels, offset, colour, 0, x4 >> 16, xC >> 16);
						xC += dxA;
						x4 += dxB;
						offset += Rasterizer2D.pixelsWidth;
					}
				}
			}
		}
	}

	// Each palette row encodes hue (upper bits) and saturation (low 3 bits); each column is a lightness step.
	public static void fillPaletteRange(double gamma, int start, int end) {
		// Jitters gamma by a random amount in [-0.015, 0.015), so two calls with the same argument
		// give slightly different palettes.
		gamma += Math.random() * 0.03D - 0.015D;
		// Entries are row-major with 128 columns, so row start begins at index start * 128.
		int offset = start * 128;
		for (int y = start; y < end; y++) {
			// The hue uses the row's upper bits (64 buckets) plus 1/128, and the saturation uses
			// the low 3 bits as (0-7)/8 plus 1/16; both offsets are half a bucket, e.g. row 0
			// gives hue 0.0078125 and saturation 0.0625.
			double yHue = (y >> 3) / 64.0D + 0.0078125D;
			double yLight = (y & 7) / 8.0D + 0.0625D;
			for (int x = 0; x < 128; x++) {
				// Column x is the lightness x/128, from 0 up to 127/128.
				double xLightness = x / 128.0D;
				double r = xLightness;
				double g = xLightness;
				double b = xLightness;
				if (yLight != 0.0D) {
					double q;
					// HSL-to-RGB conversion: q and p bound the channel range, and each channel
					// comes from its hue offset (red +1/3, green 0, blue -1/3), wrapped into
					// [0,1].
					if (xLightness < 0.5D)
						q = xLightness * (1.0D + yLight);
					else
						q = xLightness + yLight - xLightness * yLight;
					double p = 2.0D * xLightness - q;
					double hue = yHue + 0.3333333333333333D;
					if (hue > 1.0D)
						hue--;
					double xHue = yHue;
					double yHue2 = yHue - 0.3333333333333333D;
					if (yHue2 < 0.0D)
						yHue2++;
					if (6.0D * hue < 1.0D)
						r = p + (q - p) * 6.0D * hue;
					else if (2.0D * hue < 1.0D)
						r = q;
					else if (3.0D * hue < 2.0D)
						r = p + (q - p) * (0.6666666666666666D - hue) * 6.0D;
					else
						r = p;
					if (6.0D * xHue < 1.0D)
						g = p + (q - p) * 6.0D * xHue;
					else if (2.0D * xHue < 1.0D)
						g = q;
					else if (3.0D * xHue < 2.0D)
						g = p + (q - p) * (0.6666666666666666D - xHue) * 6.0D;
					else
						g = p;
					if (6.0D * yHue2 < 1.0D)
						b = p + (q - p) * 6.0D * yHue2;
					else if (2.0D * yHue2 < 1.0D)
						b = q;
					else if (3.0D * yHue2 < 2.0D)
						b = p + (q - p) * (0.6666666666666666D - yHue2) * 6.0D;
					else
						b = p;
				}
				// E.g. row 0, column 64 gives q 0.53125 and p 0.46875, so red = q, green = p plus
				// a little (0.4717) and blue = p, which is (136,120,120) before gamma.
				int intR = (int) (r * 256.0D);
				int intG = (int) (g * 256.0D);
				int intB = (int) (b * 256.0D);
				int rgb = (intR << 16) + (intG << 8) + intB;
				rgb = gammaCorrect(rgb, gamma);
				// A result of 0 is replaced by 1, so no palette entry is 0.
				if (rgb == 0)
					rgb = 1;
				palette[offset++] = rgb;
			}
		}
	}

	/**
	 * Draws one textured row from startX (inclusive) to endX (exclusive). uBase, vBase and wBase
	 * are the texture numerators and denominator at the centre column of this row; uStep, vStep
	 * and wStep are their change per 8 pixels. The exact texture coordinate is computed only once
	 * per 8-pixel block and interpolated linearly in between. startU and endU carry the shade
	 * (brightness << 8), and u and v are kept only if the first divisor is 0.
	 */
	public static void drawPerspectiveSpan(int[] dst, int[] texels, int u, int v, int offset, int startX, int endX,
			int startU, int endU, int uBase, int vBase, int wBase, int uStep, int vStep, int wStep) {
		if (startX < endX) {
			int steps;
			int step;
			// The shade slope is taken per pixel before clamping so the skipped pixels can be
			// stepped over. It is then made a per-8-pixel step in the units of startU << 9:
			// clipStep * 8 * 512 = clipStep << 12.
			if (clipping) {
				int clipStep = (endU - startU) / (endX - startX);
				if (endX > width)
					endX = width;
				if (startX < 0) {
					startU -= startX * clipStep;
					startX = 0;
				}
				if (startX >= endX)
					return;
				steps = endX - startX >> 3;
				step = clipStep << 12;
				startU <<= 9;
			} else {
				// step = (endU - startU) * 512 / steps via reciprocalSmall, matching the << 9
				// below; a span of 7 pixels or fewer has no full block and keeps one shade.
				if (endX - startX > 7) {
					steps = endX - startX >> 3;
					step = (endU - startU) * reciprocalSmall[steps] >> 6;
				} else {
					steps = 0;
					step = 0;
				}
				startU <<= 9;
			}
			// offset now points at startX within the row, after any clamping.
			offset += startX;
			// In this path a row holds 64 texels: v & 4032 keeps the row part of v, a multiple of
			// 64, and du >> 6 gives a column from 0 to 63.
			if (perspective) {
				int nextU = 0;
				int nextV = 0;
				// Moves the numerators from the centre column to startX; each step covers 8
				// pixels, so uStep >> 3 is the change per pixel.
				int dx = startX - centerX;
				uBase += (uStep >> 3) * dx;
				vBase += (vStep >> 3) * dx;
				wBase += (wStep >> 3) * dx;
				// The denominator is scaled down by 4096 so the quotients come out in texel << 6
				// units; a zero divisor leaves u and v as passed, and the triangle methods pass 0.
				int div = wBase >> 12;
				if (div != 0) {
					u = uBase / div;
					v = vBase / div;
					// u is clamped to 0..4032 so du >> 6 stays within columns 0-63, but v is only
					// masked, so rows wrap every 64; e.g. v 4100 masks to 0, row 0.
					if (u < 0)
						u = 0;
					else if (u > 4032)
						u = 4032;
				}
				// Advances one 8-pixel block to find the coordinate at its far end; pixels in
				// between are interpolated.
				uBase += uStep;
				vBase += vStep;
				wBase += wStep;
				div = wBase >> 12;
				if (div != 0) {
					nextU = uBase / div;
					nextV = vBase / div;
					if (nextU < 7)
						nextU = 7;
					else if (nextU > 4032)
						nextU = 4032;
				}
				// Per-pixel increments are an eighth of the gap across the block, e.g. u 640 and
				// nextU 1152 give stepU 64, one column per pixel.
				int stepU = nextU - u >> 3;
				int stepV = nextV - v >> 3;
				// Bits 21-22 of the shade pick one of the texel blocks, the bits above them a right shift.
				int du = u + ((startU & 0x600000) >> 3);
				// E.g. brightness 100 becomes 100 << 17, which gives shift 100 >> 6 = 1 and block
				// (100 >> 4) & 3 = 2; the texel value is then shifted right unsigned by that
				// amount.
				int shift = startU >> 23;
				// Opaque: every texel is written, eight per pass.
				if (opaque) {
					while (steps-- > 0) {
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						// At the end of a block, u and v restart from the coordinate computed for
						// this point rather than the accumulated one, so rounding in stepU and
						// stepV does not build up across blocks. The next block's end point and
						// shade are then computed.
						int prevU = nextU;
						v = nextV;
						uBase += uStep;
						vBase += vStep;
						wBase += wStep;
						div = wBase >> 12;
						if (div != 0) {
							nextU = uBase / div;
							nextV = vBase / div;
							if (nextU < 7)
								nextU = 7;
							else if (nextU > 4032)
								nextU = 4032;
						}
						stepU = nextU - prevU >> 3;
						stepV = nextV - v >> 3;
						// The shade advances once per 8 pixels, so the block and shift change only
						// on block boundaries.
						startU += step;
						du = prevU + ((startU & 0x600000) >> 3);
						shift = startU >> 23;
					}
					// The 0-7 leftover pixels continue from the last block end using the last
					// steps.
					steps = endX - startX & 7;
					while (steps-- > 0) {
						dst[offset++] = texels[(v & 4032) + (du >> 6)] >>> shift;
						du += stepU;
						v += stepV;
					}
				} else {
					// Non-opaque: a texel that is 0 after the shift leaves the pixel as it was,
					// including a non-zero texel that the shift reduces to 0.
					while (steps-- > 0) {
						int colour;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						int prevU = nextU;
						v = nextV;
						uBase += uStep;
						vBase += vStep;
						wBase += wStep;
						div = wBase >> 12;
						if (div != 0) {
							nextU = uBase / div;
							nextV = vBase / div;
							if (nextU < 7)
								nextU = 7;
							else if (nextU > 4032)
								nextU = 4032;
						}
						stepU = nextU - prevU >> 3;
						stepV = nextV - v >> 3;
						startU += step;
						du = prevU + ((startU & 0x600000) >> 3);
						shift = startU >> 23;
					}
					steps = endX - startX & 7;
					while (steps-- > 0) {
						int colour;
						if ((colour = texels[(v & 4032) + (du >> 6)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
					}
				}
			} else {
				// In this path a row holds 128 texels: the denominator is scaled by 16384, u is
				// clamped to 0..16256 so du >> 7 gives a column from 0 to 127, and v & 16256 keeps
				// a multiple of 128.
				int nextU = 0;
				int nextV = 0;
				int dx = startX - centerX;
				uBase += (uStep >> 3) * dx;
				vBase += (vStep >> 3) * dx;
				wBase += (wStep >> 3) * dx;
				int div = wBase >> 14;
				if (div != 0) {
					u = uBase / div;
					v = vBase / div;
					if (u < 0)
						u = 0;
					else if (u > 16256)
						u = 16256;
				}
				uBase += uStep;
				vBase += vStep;
				wBase += wStep;
				div = wBase >> 14;
				if (div != 0) {
					nextU = uBase / div;
					nextV = vBase / div;
					if (nextU < 7)
						nextU = 7;
					else if (nextU > 16256)
						nextU = 16256;
				}
				int stepU = nextU - u >> 3;
				int stepV = nextV - v >> 3;
				// The block bits are added unshifted here: each block is (0x200000 >> 7) = 16384
				// texels, one 128x128 texture, while the other path's >> 3 and then >> 6 gives
				// 4096, one 64x64 texture.
				int du = u + (startU & 0x600000);
				int shift = startU >> 23;
				if (opaque) {
					while (steps-- > 0) {
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						du += stepU;
						v += stepV;
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						int prevU = nextU;
						v = nextV;
						uBase += uStep;
						vBase += vStep;
						wBase += wStep;
						div = wBase >> 14;
						if (div != 0) {
							nextU = uBase / div;
							nextV = vBase / div;
							if (nextU < 7)
								nextU = 7;
							else if (nextU > 16256)
								nextU = 16256;
						}
						stepU = nextU - prevU >> 3;
						stepV = nextV - v >> 3;
						startU += step;
						du = prevU + (startU & 0x600000);
						shift = startU >> 23;
					}
					// The 0-7 leftover pixels continue with the last steps.
					steps = endX - startX & 7;
					while (steps-- > 0) {
						dst[offset++] = texels[(v & 16256) + (du >> 7)] >>> shift;
						du += stepU;
						v += stepV;
					}
				} else {
					// Non-opaque: texels that are 0 after the shift are skipped.
					while (steps-- > 0) {
						int colour;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						int prevU = nextU;
						v = nextV;
						uBase += uStep;
						vBase += vStep;
						wBase += wStep;
						div = wBase >> 14;
						if (div != 0) {
							nextU = uBase / div;
							nextV = vBase / div;
							if (nextU < 7)
								nextU = 7;
							else if (nextU > 16256)
								nextU = 16256;
						}
						stepU = nextU - prevU >> 3;
						stepV = nextV - v >> 3;
						startU += step;
						du = prevU + (startU & 0x600000);
						shift = startU >> 23;
					}
					steps = endX - startX & 7;
					while (steps-- > 0) {
						int colour;
						if ((colour = texels[(v & 16256) + (du >> 7)] >>> shift) != 0)
							dst[offset] = colour;
						offset++;
						du += stepU;
						v += stepV;
					}
				}
			}
		}
	}

	/**
	 * Fills a textured, shaded triangle and passes each row to drawPerspectiveSpan. The vertex x
	 * and y values are screen positions and the brightness values set the texel block and shift.
	 * The u, v and w values of each vertex are three points from which the per-pixel texture
	 * numerators are built.
	 */
	public static void drawTexturedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int brightness0,
			int brightness1, int brightness2, int u0, int u1, int u2, int v0, int v1, int v2, int w0, int w1, int w2,
			int textureId) {
		// A texture with no texel data is drawn instead as a Gouraud triangle in a single palette
		// colour, with each vertex's lightness scaled by adjustBrightness.
		int[] texels = textureSource.getEntryData((byte) -66, textureId);
		if (texels == null) {
			int colour = textureSource.getEntryLength(true, textureId);
			drawGouraudTriangle(y0, y1, y2, x0, x1, x2, adjustBrightness(colour, brightness0),
					adjustBrightness(colour, brightness1), adjustBrightness(colour, brightness2));
		} else {
			// Both flags are shared statics that drawPerspectiveSpan reads, so they stay set for
			// later calls until the next textured triangle.
			perspective = textureSource.isFullSize((byte) 22, textureId);
			opaque = textureSource.isReady(-93, textureId);
			// (uA,vA,wA) runs from point 1 to point 0 and (uB,vB,wB) from point 0 to point 2.
			int uA = u0 - u1;
			int vA = v0 - v1;
			int wA = w0 - w1;
			int uB = u2 - u0;
			int vB = v2 - v0;
			int wB = w2 - w0;
			// Three cross products: (vGradient, wGradient, uGradient) = B x P0, the ...2 set = A x
			// P0 and the ...3 set = B x A. The third component is shifted 14 bits, the first 8 and
			// the second 5. A span adds first >> 3 = first * 32 per pixel, and each row adds
			// second * 32. Each numerator is therefore third * 16384 + 32 * (first * dx + second *
			// dy), with dx and dy measured from the centre.
			int uGradient = uB * v0 - vB * u0 << 14;
			int vGradient = vB * w0 - wB * v0 << 8;
			int wGradient = wB * u0 - uB * w0 << 5;
			int uGradient2 = uA * v0 - vA * u0 << 14;
			int vGradient2 = vA * w0 - wA * v0 << 8;
			int wGradient2 = wA * u0 - uA * w0 << 5;
			int uGradient3 = uB * vA - uA * vB << 14;
			int vGradient3 = vB * wA - wB * vA << 8;
			int wGradient3 = wB * uA - uB * wA << 5;
			// Edge slopes as in drawGouraudTriangle, but brightness is carried in 16.16, so shade
			// >> 8 hands drawPerspectiveSpan brightness << 8.
			int dxA = 0;
			int duA = 0;
			if (y1 != y0) {
				dxA = (x1 - x0 << 16) / (y1 - y0);
				duA = (brightness1 - brightness0 << 16) / (y1 - y0);
			}
			int dxC = 0;
			int duC = 0;
			if (y2 != y1) {
				dxC = (x2 - x1 << 16) / (y2 - y1);
				duC = (brightness2 - brightness1 << 16) / (y2 - y1);
			}
			int dxB = 0;
			int duB = 0;
			if (y2 != y0) {
				dxB = (x0 - x2 << 16) / (y0 - y2);
				duB = (brightness0 - brightness2 << 16) / (y0 - y2);
			}
			// Same three top-vertex cases and middle-vertex split as drawGouraudTriangle; each row
			// also advances the three numerators by their per-row terms.
			if (y0 <= y1 && y0 <= y2) {
				if (y0 < height) {
					if (y1 > height)
						y1 = height;
					if (y2 > height)
						y2 = height;
					if (y1 < y2) {
						int xA;
						int xB = xA = x0 << 16;
						int shadeA;
						int shadeB = shadeA = brightness0 << 16;
						if (y0 < 0) {
							xB -= dxB * y0;
							xA -= dxA * y0;
							shadeB -= duB * y0;
							shadeA -= duA * y0;
							y0 = 0;
						}
						int xC = x1 << 16;
						int shadeC = brightness1 << 16;
						if (y1 < 0) {
							xC -= dxC * y1;
							shadeC -= duC * y1;
							y1 = 0;
						}
						// Numerators for the first drawn row: dy is its distance from centerY
						// after any clamp to row 0, e.g. centerY 167 and first row 0 give dy -167.
						int dy = y0 - centerY;
						int rowU = uGradient + wGradient * dy;
						int rowV = uGradient2 + wGradient2 * dy;
						int rowW = uGradient3 + wGradient3 * dy;
						// Left/right choice as in drawGouraudTriangle; drawPerspectiveSpan draws
						// nothing when startX >= endX.
						if (y0 != y1 && dxB < dxA || y0 == y1 && dxB > dxC) {
							y2 -= y1;
							y1 -= y0;
							int offset = rowOffsets[y0];
							while (--y1 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16,
										shadeB >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxB;
								xA += dxA;
								shadeB += duB;
								shadeA += duA;
								offset += Rasterizer2D.pixelsWidth;
								// Stepping the numerators once per row keeps them in line with
								// offset and the edge positions.
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
							while (--y2 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xC >> 16,
										shadeB >> 8, shadeC >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxB;
								xC += dxC;
								shadeB += duB;
								shadeC += duC;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
						} else {
							y2 -= y1;
							y1 -= y0;
							int offset = rowOffsets[y0];
							while (--y1 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16,
										shadeA >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxB;
								xA += dxA;
								shadeB += duB;
								shadeA += duA;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
							while (--y2 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xC >> 16, xB >> 16,
										shadeC >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxB;
								xC += dxC;
								shadeB += duB;
								shadeC += duC;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
						}
					} else {
						int xA;
						int xB = xA = x0 << 16;
						int shadeA;
						int shadeB = shadeA = brightness0 << 16;
						if (y0 < 0) {
							xB -= dxB * y0;
							xA -= dxA * y0;
							shadeB -= duB * y0;
							shadeA -= duA * y0;
							y0 = 0;
						}
						int xC = x2 << 16;
						int shadeC = brightness2 << 16;
						if (y2 < 0) {
							xC -= dxC * y2;
							shadeC -= duC * y2;
							y2 = 0;
						}
						// Vertex 2 is the middle vertex; the numerators start at row y0, the first
						// drawn row.
						int dy = y0 - centerY;
						int rowU = uGradient + wGradient * dy;
						int rowV = uGradient2 + wGradient2 * dy;
						int rowW = uGradient3 + wGradient3 * dy;
						// A flat top along edge B (y0 == y2) compares C with A.
						if (y0 != y2 && dxB < dxA || y0 == y2 && dxC > dxA) {
							y1 -= y2;
							y2 -= y0;
							int offset = rowOffsets[y0];
							while (--y2 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16,
										shadeB >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxB;
								xA += dxA;
								shadeB += duB;
								shadeA += duA;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
							while (--y1 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xC >> 16, xA >> 16,
										shadeC >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xC += dxC;
								xA += dxA;
								shadeC += duC;
								shadeA += duA;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
						} else {
							y1 -= y2;
							y2 -= y0;
							int offset = rowOffsets[y0];
							while (--y2 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16,
										shadeA >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxB;
								xA += dxA;
								shadeB += duB;
								shadeA += duA;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
							while (--y1 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xC >> 16,
										shadeA >> 8, shadeC >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xC += dxC;
								xA += dxA;
								shadeC += duC;
								shadeA += duA;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
						}
					}
				}
			} else if (y1 <= y2) {
				// Case 2: vertex 1 is topmost, with edges A and C leaving it.
				if (y1 < height) {
					if (y2 > height)
						y2 = height;
					if (y0 > height)
						y0 = height;
					if (y2 < y0) {
						int xA;
						int xB = xA = x1 << 16;
						int shadeA;
						int shadeB = shadeA = brightness1 << 16;
						if (y1 < 0) {
							xB -= dxA * y1;
							xA -= dxC * y1;
							shadeB -= duA * y1;
							shadeA -= duC * y1;
							y1 = 0;
						}
						int xC = x2 << 16;
						int shadeC = brightness2 << 16;
						if (y2 < 0) {
							xC -= dxB * y2;
							shadeC -= duB * y2;
							y2 = 0;
						}
						// The numerators start at row y1, the topmost row after clamping.
						int dy = y1 - centerY;
						int rowU = uGradient + wGradient * dy;
						int rowV = uGradient2 + wGradient2 * dy;
						int rowW = uGradient3 + wGradient3 * dy;
						if (y1 != y2 && dxA < dxC || y1 == y2 && dxA > dxB) {
							y0 -= y2;
							y2 -= y1;
							int offset = rowOffsets[y1];
							while (--y2 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16,
										shadeB >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxA;
								xA += dxC;
								shadeB += duA;
								shadeA += duC;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
							while (--y0 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xC >> 16,
										shadeB >> 8, shadeC >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxA;
								xC += dxB;
								shadeB += duA;
								shadeC += duB;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
						} else {
							y0 -= y2;
							y2 -= y1;
							int offset = rowOffsets[y1];
							while (--y2 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16,
										shadeA >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxA;
								xA += dxC;
								shadeB += duA;
								shadeA += duC;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
							while (--y0 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xC >> 16, xB >> 16,
										shadeC >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxA;
								xC += dxB;
								shadeB += duA;
								shadeC += duB;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
						}
					} else {
						int xA;
						int xB = xA = x1 << 16;
						int shadeA;
						int shadeB = shadeA = brightness1 << 16;
						if (y1 < 0) {
							xB -= dxA * y1;
							xA -= dxC * y1;
							shadeB -= duA * y1;
							shadeA -= duC * y1;
							y1 = 0;
						}
						int xC = x0 << 16;
						int shadeC = brightness0 << 16;
						if (y0 < 0) {
							xC -= dxB * y0;
							shadeC -= duB * y0;
							y0 = 0;
						}
						// Vertex 0 is the middle vertex: A and C run down to y0, then B and C run
						// on to y2.
						int dy = y1 - centerY;
						int rowU = uGradient + wGradient * dy;
						int rowV = uGradient2 + wGradient2 * dy;
						int rowW = uGradient3 + wGradient3 * dy;
						if (dxA < dxC) {
							y2 -= y0;
							y0 -= y1;
							int offset = rowOffsets[y1];
							while (--y0 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16,
										shadeB >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxA;
								xA += dxC;
								shadeB += duA;
								shadeA += duC;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
							while (--y2 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xC >> 16, xA >> 16,
										shadeC >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xC += dxB;
								xA += dxC;
								shadeC += duB;
								shadeA += duC;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
						} else {
							y2 -= y0;
							y0 -= y1;
							int offset = rowOffsets[y1];
							while (--y0 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16,
										shadeA >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xB += dxA;
								xA += dxC;
								shadeB += duA;
								shadeA += duC;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
							while (--y2 >= 0) {
								drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xC >> 16,
										shadeA >> 8, shadeC >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
								xC += dxB;
								xA += dxC;
								shadeC += duB;
								shadeA += duC;
								offset += Rasterizer2D.pixelsWidth;
								rowU += wGradient;
								rowV += wGradient2;
								rowW += wGradient3;
							}
						}
					}
				}
			} else if (y2 < height) {
				// Case 3: vertex 2 is topmost, with edges C and B leaving it; the lower vertices
				// are clamped to height.
				if (y0 > height)
					y0 = height;
				if (y1 > height)
					y1 = height;
				if (y0 < y1) {
					int xA;
					int xB = xA = x2 << 16;
					int shadeA;
					int shadeB = shadeA = brightness2 << 16;
					if (y2 < 0) {
						xB -= dxC * y2;
						xA -= dxB * y2;
						shadeB -= duC * y2;
						shadeA -= duB * y2;
						y2 = 0;
					}
					int xC = x0 << 16;
					int shadeC = brightness0 << 16;
					if (y0 < 0) {
						xC -= dxA * y0;
						shadeC -= duA * y0;
						y0 = 0;
					}
					// The numerators start at row y2, the topmost row after clamping.
					int dy = y2 - centerY;
					int rowU = uGradient + wGradient * dy;
					int rowV = uGradient2 + wGradient2 * dy;
					int rowW = uGradient3 + wGradient3 * dy;
					if (dxC < dxB) {
						y1 -= y0;
						y0 -= y2;
						int offset = rowOffsets[y2];
						while (--y0 >= 0) {
							drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16,
									shadeB >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
							xB += dxC;
							xA += dxB;
							shadeB += duC;
							shadeA += duB;
							offset += Rasterizer2D.pixelsWidth;
							rowU += wGradient;
							rowV += wGradient2;
							rowW += wGradient3;
						}
						while (--y1 >= 0) {
							drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xC >> 16,
									shadeB >> 8, shadeC >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
							xB += dxC;
							xC += dxA;
							shadeB += duC;
							shadeC += duA;
							offset += Rasterizer2D.pixelsWidth;
							rowU += wGradient;
							rowV += wGradient2;
							rowW += wGradient3;
						}
					} else {
						y1 -= y0;
						y0 -= y2;
						int offset = rowOffsets[y2];
						while (--y0 >= 0) {
							drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16,
									shadeA >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
							xB += dxC;
							xA += dxB;
							shadeB += duC;
							shadeA += duB;
							offset += Rasterizer2D.pixelsWidth;
							rowU += wGradient;
							rowV += wGradient2;
							rowW += wGradient3;
						}
						while (--y1 >= 0) {
							drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xC >> 16, xB >> 16,
									shadeC >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
							xB += dxC;
							xC += dxA;
							shadeB += duC;
							shadeC += duA;
							offset += Rasterizer2D.pixelsWidth;
							rowU += wGradient;
							rowV += wGradient2;
							rowW += wGradient3;
						}
					}
				} else {
					int xA;
					int xB = xA = x2 << 16;
					int shadeA;
					int shadeB = shadeA = brightness2 << 16;
					if (y2 < 0) {
						xB -= dxC * y2;
						xA -= dxB * y2;
						shadeB -= duC * y2;
						shadeA -= duB * y2;
						y2 = 0;
					}
					int xC = x1 << 16;
					int shadeC = brightness1 << 16;
					if (y1 < 0) {
						xC -= dxA * y1;
						shadeC -= duA * y1;
						y1 = 0;
					}
					// Vertex 1 is the middle vertex: C and B run down to y1, then A and B run on
					// to y0, with the numerators starting at row y2.
					int dy = y2 - centerY;
					int rowU = uGradient + wGradient * dy;
					int rowV = uGradient2 + wGradient2 * dy;
					int rowW = uGradient3 + wGradient3 * dy;
					if (dxC < dxB) {
						y0 -= y1;
						y1 -= y2;
						int offset = rowOffsets[y2];
						while (--y1 >= 0) {
							drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xB >> 16, xA >> 16,
									shadeB >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
							xB += dxC;
							xA += dxB;
							shadeB += duC;
							shadeA += duB;
							offset += Rasterizer2D.pixelsWidth;
							rowU += wGradient;
							rowV += wGradient2;
							rowW += wGradient3;
						}
						while (--y0 >= 0) {
							drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xC >> 16, xA >> 16,
									shadeC >> 8, shadeA >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
							xC += dxA;
							xA += dxB;
							shadeC += duA;
							shadeA += duB;
							offset += Rasterizer2D.pixelsWidth;
							rowU += wGradient;
							rowV += wGradient2;
							rowW += wGradient3;
						}
					} else {
						y0 -= y1;
						y1 -= y2;
						int offset = rowOffsets[y2];
						while (--y1 >= 0) {
							drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xB >> 16,
									shadeA >> 8, shadeB >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
							xB += dxC;
							xA += dxB;
							shadeB += duC;
							shadeA += duB;
							offset += Rasterizer2D.pixelsWidth;
							rowU += wGradient;
							rowV += wGradient2;
							rowW += wGradient3;
						}
						while (--y0 >= 0) {
							drawPerspectiveSpan(Rasterizer2D.pixels, texels, 0, 0, offset, xA >> 16, xC >> 16,
									shadeA >> 8, shadeC >> 8, rowU, rowV, rowW, vGradient, vGradient2, vGradient3);
							xC += dxA;
							xA += dxB;
							shadeC += duA;
							shadeA += duB;
							offset += Rasterizer2D.pixelsWidth;
							rowU += wGradient;
							rowV += wGradient2;
							rowW += wGradient3;
						}
					}
				}
			}
		}
	}
}
