/**
 * A bitmap font of up to 256 glyphs, one per byte value of the text. Each glyph is a trimmed
 * palette-index block (index 0 blank) placed at glyphOffsetsX, glyphOffsetsY inside its cell.
 * Text is drawn with its baseline at y: a glyph's top row lands at y - baseHeight + its offsetY.
 * The text may carry tags: <col=rrggbb> and </col> change the colour, <lt> and <gt> stand for
 * the two angle brackets, <br> breaks the line in drawWrapped; other tags are skipped.
 */
public class Font extends CacheableNode {
	public byte[][] glyphPixels;
	public int[] glyphWidths;
	public int[] glyphHeights;
	public int[] glyphOffsetsX;
	public int[] glyphOffsetsY;
	/** How far the pen moves after each glyph. */
	public int[] charWidths;
	/** Height of the text above the baseline. */
	public int baseHeight;

	/**
	 * Builds the font from the decoded glyph tables. A glyph's advance is its cell's left margin
	 * plus its width; baseHeight is the bottom of the glyph for 'A' (the tallest glyph bottom when
	 * there is no such glyph).
	 */
	public Font(int[] offsetsX, int[] offsetsY, int[] widths, int[] heights, byte[][] pixels) {
		int count = pixels.length;
		glyphPixels = pixels;
		glyphOffsetsX = offsetsX;
		glyphOffsetsY = offsetsY;
		glyphWidths = widths;
		glyphHeights = heights;
		charWidths = new int[256];
		int tallest = 0;
		// Glyphs past 255 are ignored, because charWidths has 256 slots.
		for (int c = 0; c < count && c < 256; c++) {
			charWidths[c] = offsetsX[c] + widths[c];
			if (offsetsY[c] + heights[c] > tallest)
				tallest = offsetsY[c] + heights[c];
		}
		// 'A' (65) sets the baseline when the font has it; for example, offsetY 2 and height 9
		// give baseHeight 11.
		if (count > 'A' && heights['A'] > 0)
			baseHeight = offsetsY['A'] + heights['A'];
		else
			baseHeight = tallest;
	}

	public int getCharWidth(int c) {
		// Masking keeps a signed byte value within 0..255.
		return charWidths[c & 0xff];
	}

	/**
	 * The width of the text in pixels, tags not counted.
	 */
	public int getTextWidth(GameString text) {
		if (text == null)
			return 0;
		int width = 0;
		byte[] bytes = text.bytes;
		for (int i = 0; i < text.length; i++) {
			int c = bytes[i] & 0xff;
			if (c == '<') {
				// A '<' that no '>' closes before the next '<' or the end is measured as a plain
				// character.
				int end = tagEnd(bytes, text.length, i);
				if (end != -1) {
					int symbol = tagSymbol(bytes, i + 1, end);
					// <lt> and <gt> are as wide as their bracket; other tags take no width.
					if (symbol != -1)
						width += charWidths[symbol];
					i = end;
					continue;
				}
			}
			width += charWidths[c];
		}
		return width;
	}

	/** Left-aligned text: x is where the first glyph's cell starts. */
	public void drawLeft(GameString text, int x, int y, int colour, int shadow) {
		if (text == null)
			return;
		if (shadow != -1)
			drawText(text, 0, text.length, x + 1, y + 1, shadow, shadow, true, 0, 0, 0);
		drawText(text, 0, text.length, x, y, colour, colour, false, 0, 0, 0);
	}

	public void drawCentered(GameString text, int x, int y, int colour, int shadow) {
		if (text == null)
			return;
		// Halving truncates, so with an odd width the extra pixel falls to the right of x.
		drawLeft(text, x - getTextWidth(text) / 2, y, colour, shadow);
	}

	/** Text centred on x, the name ModalMenu uses for drawCentered (the title screen, x 382). */
	public void drawString(GameString text, int x, int y, int colour, int shadow) {
		drawCentered(text, x, y, colour, shadow);
	}

	public void drawRight(GameString text, int x, int y, int colour, int shadow) {
		if (text == null)
			return;
		drawLeft(text, x - getTextWidth(text), y, colour, shadow);
	}

	/**
	 * Left-aligned text (ModalMenu's status line at 4, 15). The only caller passes the loop cycle
	 * / 1000 as seed; nothing here tells what it varies, so it is not used.
	 */
	public void drawText(GameString text, int x, int y, int colour, int shadow, int seed) {
		drawLeft(text, x, y, colour, shadow);
	}

	/**
	 * Centred text whose glyphs bob up and down along a sine wave moving with cycle.
	 */
	public void drawCenteredWave(GameString text, int x, int y, int colour, int shadow, int cycle) {
		if (text == null)
			return;
		x -= getTextWidth(text) / 2;
		if (shadow != -1)
			drawText(text, 0, text.length, x + 1, y + 1, shadow, shadow, true, 1, cycle, 0);
		drawText(text, 0, text.length, x, y, colour, colour, false, 1, cycle, 0);
	}

	/**
	 * Like drawCenteredWave, with the glyphs also swaying sideways.
	 */
	public void drawCenteredWave2(GameString text, int x, int y, int colour, int shadow, int cycle) {
		if (text == null)
			return;
		x -= getTextWidth(text) / 2;
		if (shadow != -1)
			drawText(text, 0, text.length, x + 1, y + 1, shadow, shadow, true, 2, cycle, 0);
		drawText(text, 0, text.length, x, y, colour, colour, false, 2, cycle, 0);
	}

	/**
	 * Centred text that shakes up and down; the shake dies away as elapsed grows.
	 */
	public void drawCenteredShake(GameString text, int x, int y, int colour, int shadow, int cycle, int elapsed) {
		if (text == null)
			return;
		x -= getTextWidth(text) / 2;
		if (shadow != -1)
			drawText(text, 0, text.length, x + 1, y + 1, shadow, shadow, true, 3, cycle, elapsed);
		drawText(text, 0, text.length, x, y, colour, colour, false, 3, cycle, elapsed);
	}

	/**
	 * Breaks the text into lines no wider than width (at spaces where possible, and at <br>) and
	 * draws them inside the box. hAlign and vAlign: 0 left/top, 1 centre, 2 right/bottom.
	 * lineHeight 0 means baseHeight. Colour tags carry over from one line to the next.
	 */
	public void drawWrapped(GameString text, int x, int y, int width, int height, int colour, int shadow,
			int hAlign, int vAlign, int lineHeight) {
		if (text == null)
			return;
		if (lineHeight == 0)
			lineHeight = baseHeight;
		// Every line holds at least one byte or ends at a <br>, so length + 1 slots are enough.
		int[] starts = new int[text.length + 1];
		int[] ends = new int[text.length + 1];
		int lines = 0;
		byte[] bytes = text.bytes;
		int lineStart = 0;
		int lineWidth = 0;
		int lastSpace = -1;
		int i = 0;
		while (i < text.length) {
			int c = bytes[i] & 0xff;
			int advance;
			int next = i + 1;
			if (c == '<') {
				int end = tagEnd(bytes, text.length, i);
				if (end != -1) {
					// A tag spanning three bytes past '<' with "br" inside is exactly <br>.
					if (end - i == 3 && bytes[i + 1] == 'b' && bytes[i + 2] == 'r') {
						starts[lines] = lineStart;
						ends[lines++] = i;
						lineStart = end + 1;
						lineWidth = 0;
						lastSpace = -1;
						i = end + 1;
						continue;
					}
					int symbol = tagSymbol(bytes, i + 1, end);
					advance = symbol == -1 ? 0 : charWidths[symbol];
					next = end + 1;
				} else {
					advance = charWidths[c];
				}
			} else {
				advance = charWidths[c];
				if (c == ' ')
					lastSpace = i;
			}
			// A line breaks only once it holds something, so a glyph wider than width still gets a
			// line of its own.
			if (lineWidth + advance > width && i > lineStart) {
				// Break at the last space, which is dropped, and rescan from after it. With no
				// usable space, break before the current byte. A space at lineStart itself is not
				// used.
				if (lastSpace > lineStart) {
					starts[lines] = lineStart;
					ends[lines++] = lastSpace;
					lineStart = lastSpace + 1;
					i = lineStart;
				} else {
					starts[lines] = lineStart;
					ends[lines++] = i;
					lineStart = i;
				}
				lineWidth = 0;
				lastSpace = -1;
				continue;
			}
			lineWidth += advance;
			i = next;
		}
		// Empty text still yields one empty line.
		if (lineStart < text.length || lines == 0) {
			starts[lines] = lineStart;
			ends[lines++] = text.length;
		}
		// The first line counts baseHeight and each further line counts lineHeight. For example, 3
		// lines with baseHeight 12 and lineHeight 15 give 42.
		int blockHeight = baseHeight + (lines - 1) * lineHeight;
		int top = y;
		if (vAlign == 1)
			top = y + (height - blockHeight) / 2;
		else if (vAlign == 2)
			top = y + height - blockHeight;
		int baseline = top + baseHeight;
		int lineColour = colour;
		for (int line = 0; line < lines; line++) {
			GameString part = slice(text, starts[line], ends[line]);
			int partWidth = getTextWidth(part);
			int lineX = x;
			if (hAlign == 1)
				lineX = x + (width - partWidth) / 2;
			else if (hAlign == 2)
				lineX = x + width - partWidth;
			if (shadow != -1)
				drawText(part, 0, part.length, lineX + 1, baseline + 1, shadow, shadow, true, 0, 0, 0);
			// </col> on any line returns to the caller's colour, not to the line's starting
			// colour.
			lineColour = drawText(part, 0, part.length, lineX, baseline, lineColour, colour, false, 0, 0, 0);
			baseline += lineHeight;
		}
	}

	/**
	 * Returns the text with each < written as <lt> and each > as <gt>, so that it draws as typed.
	 */
	public static GameString escape(GameString text) {
		// Each bracket grows by 3 bytes, so "a<b" (3 bytes) becomes "a<lt>b" (6).
		int length = text.length;
		for (int i = 0; i < text.length; i++) {
			int c = text.bytes[i];
			if (c == '<' || c == '>')
				length += 3;
		}
		byte[] bytes = new byte[length];
		int out = 0;
		for (int i = 0; i < text.length; i++) {
			byte c = text.bytes[i];
			if (c == '<' || c == '>') {
				bytes[out++] = '<';
				bytes[out++] = (byte) (c == '<' ? 'l' : 'g');
				bytes[out++] = 't';
				bytes[out++] = '>';
			} else {
				bytes[out++] = c;
			}
		}
		GameString result = new GameString();
		result.bytes = bytes;
		result.length = length;
		return result;
	}

	/**
	 * Draws bytes start..end-1 of the text from the pen position x with the baseline at y, and
	 * returns the colour in force at the end. A shadow pass keeps its one colour. effect 0 is
	 * plain, 1 wave, 2 wave with sway, 3 shake.
	 */
	private int drawText(GameString text, int start, int end, int x, int y, int colour, int base, boolean shadow,
			int effect, int cycle, int elapsed) {
		byte[] bytes = text.bytes;
		int index = 0;
		// index counts drawn glyphs, not bytes, so tags do not shift the wave phase.
		for (int i = start; i < end; i++) {
			int c = bytes[i] & 0xff;
			if (c == '<') {
				int tagEnd = tagEnd(bytes, end, i);
				if (tagEnd != -1) {
					int symbol = tagSymbol(bytes, i + 1, tagEnd);
					if (symbol == -1) {
						// A shadow pass ignores colour tags and keeps its one colour.
						if (!shadow)
							colour = tagColour(bytes, i + 1, tagEnd, colour, base);
						i = tagEnd;
						continue;
					}
					c = symbol;
					i = tagEnd;
				}
			}
			int dx = 0;
			int dy = 0;
			if (effect == 1) {
				// The wave stays within 5 pixels of the line, and cycle moves it along.
				dy = (int) (Math.sin(index / 2.0 + cycle / 5.0) * 5.0);
			} else if (effect == 2) {
				dx = (int) (Math.sin(index / 5.0 + cycle / 5.0) * 5.0);
				dy = (int) (Math.sin(index / 3.0 + cycle / 5.0) * 5.0);
			} else if (effect == 3) {
				// Strength starts at 7 and drops by one every 8 elapsed; it is 0 from elapsed 56
				// on.
				int strength = 7 - elapsed / 8;
				if (strength < 0)
					strength = 0;
				dy = (int) (Math.sin(index / 1.5 + cycle) * strength);
			}
			drawGlyph(c, x + dx, y + dy, colour);
			x += charWidths[c];
			index++;
		}
		return colour;
	}

	private void drawGlyph(int c, int x, int y, int colour) {
		// A glyph without pixels draws nothing, but the caller still advances by its charWidths.
		if (c >= glyphPixels.length || glyphPixels[c] == null)
			return;
		byte[] glyph = glyphPixels[c];
		int width = glyphWidths[c];
		int height = glyphHeights[c];
		int left = x + glyphOffsetsX[c];
		// y is the baseline; the glyph's cell top sits baseHeight above it.
		int top = y - baseHeight + glyphOffsetsY[c];
		for (int row = 0; row < height; row++) {
			int py = top + row;
			if (py < Rasterizer2D.clipTop || py >= Rasterizer2D.clipBottom)
				continue;
			int offset = py * Rasterizer2D.pixelsWidth;
			for (int col = 0; col < width; col++) {
				int px = left + col;
				if (px < Rasterizer2D.clipLeft || px >= Rasterizer2D.clipRight)
					continue;
				// Palette index 0 is transparent; every other index takes the one colour.
				if (glyph[col + row * width] != 0)
					Rasterizer2D.pixels[offset + px] = colour;
			}
		}
	}

	/** The index of the '>' closing the tag that starts at start, or -1. */
	private static int tagEnd(byte[] bytes, int length, int start) {
		// A second '<' before any '>' means this '<' opens no tag.
		for (int i = start + 1; i < length; i++) {
			if (bytes[i] == '>')
				return i;
			if (bytes[i] == '<')
				return -1;
		}
		return -1;
	}

	/** The character a tag stands for (<lt>, <gt>), or -1 for other tags. */
	private static int tagSymbol(byte[] bytes, int start, int end) {
		// Only exactly "lt" or "gt" between the brackets counts.
		if (end - start == 2 && bytes[start + 1] == 't') {
			if (bytes[start] == 'l')
				return '<';
			if (bytes[start] == 'g')
				return '>';
		}
		return -1;
	}

	/** Applies a <col=rrggbb> tag, or </col> (back to base); other tags leave the colour. */
	private int tagColour(byte[] bytes, int start, int end, int colour, int base) {
		if (end - start == 4 && bytes[start] == '/' && bytes[start + 1] == 'c' && bytes[start + 2] == 'o'
				&& bytes[start + 3] == 'l')
			return base;
		// col= needs at least one hex digit; for example, <col=ff0000> gives 0xff0000. Any non-hex
		// digit leaves the colour unchanged.
		if (end - start >= 5 && bytes[start] == 'c' && bytes[start + 1] == 'o' && bytes[start + 2] == 'l'
				&& bytes[start + 3] == '=') {
			int value = 0;
			for (int i = start + 4; i < end; i++) {
				int digit = Character.digit((char) bytes[i], 16);
				if (digit < 0)
					return colour;
				value = value << 4 | digit;
			}
			return value;
		}
		return colour;
	}

	/**
	 * A fresh copy of bytes start..end-1; start must not pass end.
	 */
	private static GameString slice(GameString text, int start, int end) {
		GameString part = new GameString();
		part.bytes = new byte[end - start];
		System.arraycopy(text.bytes, start, part.bytes, 0, end - start);
		part.length = end - start;
		return part;
	}
}
