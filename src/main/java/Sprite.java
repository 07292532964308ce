/*
 * Holds a rectangle of int colour pixels, stored row-major with width*height entries, that sits at
 * offsetX/offsetY inside a larger fullWidth by fullHeight canvas, and draws it into the shared
 * Rasterizer2D.pixels buffer. Each draw method first places the block on the target using the
 * offsets, the pixelsWidth stride and the clipLeft/clipRight/clipTop/clipBottom bounds. It then
 * hands start indices and per-row skips to a static row routine that copies, masks, blends or
 * scales pixels. A value of 0 counts as transparent and is skipped everywhere except copyRows and
 * drawWarped, which write it too. Several other methods rebuild or edit the pixel array and keep
 * the offsets consistent with the new layout.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

public class Sprite extends Rasterizer2D {

	/**
	 * height and width are the trimmed size of the stored block; pixels holds width*height
	 * entries, row after row.
	 */
	public int height;
	public int[] pixels;
	/**
	 * fullWidth and fullHeight are the logical canvas the trimmed block sits in; offsetX and
	 * offsetY give the block's top-left inside that canvas and are added to every unscaled draw
	 * position.
	 */
	public int fullWidth;
	public int offsetX;
	public int width;
	public int fullHeight;
	public int offsetY;

	/**
	 * Mirrors each row left to right into a new array, then mirrors offsetX within the canvas:
	 * with fullWidth 32, width 20 and offsetX 4 the new offsetX is 8, so the old right margin of 8
	 * becomes the left one and 4 remain on the right.
	 */
	public void flip() {
		int[] argbFinal = new int[height * width];
		int counter = 0;
		for(int y = 0; y < height; y++) {
			for(int x = width-1; x >= 0; x--) {
				argbFinal[counter++] = pixels[x+(y*width)];
			}
		}
		pixels = argbFinal;
		offsetX = fullWidth-width-offsetX;
	}

	/**
	 * Stretches the whole canvas, not just the stored block, into a width by height box at x,y,
	 * skipping transparent pixels; the trimmed margins become empty target space.
	 */
	public void drawScaled(int x, int y, int width, int height) {
		if(width > 0 && height > 0) {
			int origW = this.width;
			int origH = this.height;
			int spriteX = 0;
			int spriteY = 0;
			int fullW = this.fullWidth;
			int fullH = this.fullHeight;
			// scaleX and scaleY are 16.16 fixed-point source steps per target pixel: fullWidth 32
			// drawn 64 wide gives scaleX 32768, half a source pixel per column.
			int scaleX = (fullW << 16) / width; // width scale factor
			int scaleY = (fullH << 16) / height; // height scale factor
			if(this.offsetX > 0) { // cap x
				// Rounds offsetX/scale up to whole target columns so drawing starts at the first
				// column whose source position reaches the stored block; spriteX keeps the
				// fractional remainder. With offsetX 3 and scaleX 32768 that is 6 columns and
				// spriteX stays 0.
				int offset = ((this.offsetX << 16) + scaleX - 1) / scaleX;
				x += offset;
				spriteX += offset * scaleX - (this.offsetX << 16);
			}
			if(this.offsetY > 0) { // cap y
				int offset = ((this.offsetY << 16) + scaleY - 1) / scaleY;
				y += offset;
				spriteY += offset * scaleY - (this.offsetY << 16);
			}
			// cap width
			// if sprite full width is bigger than the width
			if(origW < fullW) {
				// Limits the drawn width to the columns that land on stored pixels, rounding up:
				// width 20, scaleX 32768 and spriteX 0 give 40 columns. When the block spans the
				// full width the requested width is kept.
				width = ((origW << 16) - spriteX + scaleX - 1) / scaleX;
			}
			// cap height
			// if the sprite full height is bigger than the height
			if(origH < fullH) {
				height = ((origH << 16) - spriteY + scaleY - 1) / scaleY;
			}
			int address = x + y * Rasterizer2D.pixelsWidth;
			// step is the target skip from the end of one drawn row to the start of the next; each
			// right or left cut widens it by the columns removed.
			int step = Rasterizer2D.pixelsWidth - width;
			// The bottom cut measures from the unclipped y, and the top cut then removes the rows
			// above clipTop and advances the source row by scaleY for each one, so together they
			// leave exactly the rows between the two clip lines.
			if(y + height > Rasterizer2D.clipBottom) {
				height -= (y + height) - Rasterizer2D.clipBottom;
			}
			if(y < Rasterizer2D.clipTop) { // if y below the top clipped region
				int incY = Rasterizer2D.clipTop - y;
				height -= incY;
				address += incY * Rasterizer2D.pixelsWidth;
				spriteY += scaleY * incY;
			}
			if(x + width > Rasterizer2D.clipRight) {
				int diff = (x + width) - Rasterizer2D.clipRight;
				width -= diff;
				step += diff;
			}
			// A left cut advances the target address and the 16.16 source column by the same
			// number of columns, and adds them to step because the drawn row is now shorter.
			if(x < Rasterizer2D.clipLeft) {
				int diff = Rasterizer2D.clipLeft - x;
				width -= diff;
				address += diff;
				spriteX += scaleX * diff;
				step += diff;
			}
			copyScaledRows(Rasterizer2D.pixels, this.pixels, 0, spriteX, spriteY, address, step, width, height, scaleX, scaleY, origW);
		}
	}

	/**
	 * Fills an areaWidth by areaHeight box at x,y by walking the source along rotated axes, so the
	 * area's centre samples source point anchorX,anchorY, and skips transparent pixels. Positions
	 * are 16.16 fixed point; zoom scales the step in 1/256 units, so 256 advances one source pixel
	 * per target pixel and 512 two, drawing the image at half size. Any exception thrown while
	 * sampling ends the drawing, with rows already written left in place.
	 */
	public void drawRotated(int x, int y, int areaWidth, int areaHeight, int anchorX, int anchorY, double angle, int zoom) {
		try {
			int vd_x = -areaWidth / 2;
			int vd_y = -areaHeight / 2;
			int cw = (int) (Math.sin(angle) * 65536.0D);
			int cw0 = (int) (Math.cos(angle) * 65536.0D);
			cw *= zoom;
			cw >>= 8;
			cw0 *= zoom;
			cw0 >>= 8;
			// Starts at the anchor moved by the rotated vector to the area's top-left corner
			// (-areaWidth/2, -areaHeight/2), which puts the anchor at the area centre.
			int iwx_y = (anchorX << 16) + (vd_x * cw0 + vd_y * cw);
			int iwx_yi = (anchorY << 16) + (vd_y * cw0 - vd_x * cw);
			int offset_origin = x + (y * Rasterizer2D.pixelsWidth);
			for(int row = 0; row < areaHeight; row++) {
				int off = offset_origin;
				int x_pos = iwx_y;
				int y_pos = iwx_yi;
				for(int col = -areaWidth; col < 0; col++) {
					int colour = this.pixels[(x_pos >> 16) + ((y_pos >> 16) * this.width)];
					if(colour != 0) {
						Rasterizer2D.pixels[off++] = colour;
					} else {
						off++;
					}
					// One target pixel to the right steps the source by (cos, -sin); one row down
					// steps the row start by (sin, cos), both already scaled by zoom.
					x_pos += cw0;
					y_pos -= cw;
				}
				iwx_y += cw;
				iwx_yi += cw0;
				offset_origin += Rasterizer2D.pixelsWidth;
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Blends each opaque source pixel with the fixed colour rgb rather than the existing target
	 * pixel: each channel becomes (source*a + rgb*(256-a))>>8, with a from 0 to 256, and
	 * transparent pixels leave the target untouched. srcPtr is only a scratch variable; src and
	 * dest are the running indices.
	 */
	public static void blendColorRows(int[] pDest, int[] pSrc, int srcPtr, int src, int dest, int width, int height, int destStep, int srcStep, int a, int rgb) {
		// The rgb share is computed once before the loop. Red and blue go through one multiply
		// because their masks keep them eight bits apart; green is done separately. With a 128,
		// source red 100 and rgb red 200 the result is 50 + 100 = 150.
		int rb = ((rgb & 0xff00ff) * (256 - a) & -16711936) >>> 8;
		int g = ((rgb & 0xff00) * (256 - a) & 16711680) >>> 8;
		rgb = rb | g;
		for(int yy = -height; yy < 0; yy++) {
			for(int xx = -width; xx < 0; xx++) {
				srcPtr = pSrc[src++];
				if(srcPtr != 0) { // if not a transparent pixel
					rb = ((srcPtr & 0xff00ff) * a & -16711936) >>> 8;
					g = ((srcPtr & 0xff00) * a & 16711680) >>> 8;
					pDest[dest++] = rb + g + rgb;
				} else {
					dest++;
				}
			}
			dest += destStep;
			src += srcStep;
		}
	}

	/** A copy with its own pixel array and the same size and offsets. */
	public Sprite duplicate() {
		Sprite copy = new Sprite();
		copy.pixels = pixels.clone();
		copy.width = width;
		copy.height = height;
		copy.offsetX = offsetX;
		copy.offsetY = offsetY;
		copy.fullWidth = fullWidth;
		copy.fullHeight = fullHeight;
		return copy;
	}

	/**
	 * Builds the left-to-right mirror as a new sprite and leaves this one unchanged; the offsets
	 * follow the same rule as flip. The (width, height) constructor sets the canvas to the trimmed
	 * size, so fullWidth, fullHeight and both offsets are overwritten afterwards.
	 */
	public Sprite mirrorCopy() {
		Sprite result = new Sprite(this.width, this.height);
		result.fullWidth = this.fullWidth;
		result.fullHeight = this.fullHeight;
		result.offsetX = this.fullWidth-this.width-this.offsetX;
		result.offsetY = this.offsetY;
		for(int i = 0; i < this.height; ++i) {
			for(int column = 0; column < this.width; ++column) {
				result.pixels[i*this.width+column] = this.pixels[i*this.width+this.width-1-column];
			}
		}
		return result;
	}

	/**
	 * Rotates and scales about the canvas centre: fullWidth<<3 is half the canvas width in the
	 * 1/16-pixel units drawRotatedAround expects, and x<<4, y<<4 put the target point in the same
	 * units, so the canvas centre lands on x,y.
	 */
	public void drawAtScaled(int x, int y, int cycle, int scale) {
		drawRotatedAround(fullWidth << 3, fullHeight << 3, x << 4, y << 4, cycle, scale);
	}

	/**
	 * Combines the scaled sampling of copyScaledRows with the weighted mix of blendRows: each
	 * opaque sample is blended with the existing target pixel at weight a out of 256. width is the
	 * source row stride, and srcX is reset to its start at every row.
	 */
	public static void blendScaledRows(int[] pDest, int[] pSrc, int srcPtr, int srcX, int srcY, int dest, int destStep, int dw, int dh, int scaleX, int scaleY, int width, int a) {
		int alpha = 256-a;
		int _srcX = srcX;
		for(int y = -dh; y < 0; y++) {
			int cw = (srcY >> 16) * width;
			for(int xx = -dw; xx < 0; xx++) {
				srcPtr = pSrc[(srcX >> 16) + cw];
				if(srcPtr != 0) {
					int rb = ((srcPtr & 0xff00ff) * a + (pDest[dest] & 0xff00ff) * alpha & ~0xff00ff) >> 8;
					int g = ((srcPtr & 0xff00) * a + (pDest[dest] & 0xff00) * alpha & 0xff0000) >> 8;
					pDest[dest++] = rb + g;
				} else {
					dest++;
				}
				srcX += scaleX;
			}
			srcY += scaleY;
			srcX = _srcX;
			dest += destStep;
		}
	}

	/**
	 * Draws like draw, but copyMaskedRows also leaves alone every target pixel whose byte in
	 * spriteIndex.pixels is non-zero. That array is read at target indices, so it must use the
	 * target's layout and cover every drawn position.
	 */
	public void drawMasked(IndexedSprite spriteIndex, int x, int y) {
		int x1 = x + this.offsetX;
		int y1 = y + this.offsetY;
		int off = x1 + (y1 * Rasterizer2D.pixelsWidth);
		int step = 0;
		int h = this.height;
		int w = this.width;
		int strideDiff = Rasterizer2D.pixelsWidth - w;
		int srcStep = 0;
		if(y1 < Rasterizer2D.clipTop) {
			int incY = Rasterizer2D.clipTop - y1;
			h -= incY;
			y1 = Rasterizer2D.clipTop;
			step += incY * w;
			off += incY * Rasterizer2D.pixelsWidth;
		}
		if(y1 + h > Rasterizer2D.clipBottom) {
			h -= (y1 + h) - Rasterizer2D.clipBottom;
		}
		if(x1 < Rasterizer2D.clipLeft) {
			int incX = Rasterizer2D.clipLeft - x1;
			w -= incX;
			x1 = Rasterizer2D.clipLeft;
			step += incX;
			off += incX;
			srcStep += incX;
			strideDiff += incX;
		}
		if(x1 + w > Rasterizer2D.clipRight) {
			int decX = (x1 + w) - Rasterizer2D.clipRight;
			w -= decX;
			srcStep += decX;
			strideDiff += decX;
		}
		if(w > 0 && h > 0) {
			copyMaskedRows(Rasterizer2D.pixels, this.pixels, 0, step, off, w, h, strideDiff, srcStep, spriteIndex.pixels);
		}
	}

	/**
	 * Draws the block rotated and scaled about a pivot. x,y is the pivot in canvas coordinates and
	 * originX,originY its target position, both in 1/16-pixel units; rotation is a 16-bit angle,
	 * and a scale of 4096 maps one source pixel to one target pixel. The method bounds the rotated
	 * block, clips that box, and then walks each target row through the source in 1/4096-pixel
	 * fixed point, drawing opaque samples only. A scale of 0 draws nothing.
	 */
	public void drawRotatedAround(int x, int y, int originX, int originY, int rotation, int scale) {
		if(scale != 0) {
			// Moves the pivot into the stored block's own coordinates, still in 1/16 pixels, by
			// removing the trimmed offsets.
			int x1 = x - (this.offsetX << 4);
			int y1 = y - (this.offsetY << 4);
			// The factor equals 2π/65536, so the masked rotation 0..65535 covers one full turn.
			double radians = (rotation & 65535) * 9.587379924285257E-5;
			int sin = (int)Math.floor(Math.sin(radians) * scale + 0.5D);
			int cos = (int)Math.floor(Math.cos(radians) * scale + 0.5D);
			// The block's four corners, taken relative to the pivot, are rotated and multiplied by
			// scale; their minimum and maximum x and y bound the drawn area.
			int fromX_srcX = (-x1) * cos + (-y1) * sin;
			int fromY_srcY = x1 * sin + (-y1) * cos;

			int toX_srcX = ((this.width << 4) - x1) * cos + (-y1) * sin;
			int toY_srcY = -((this.width << 4) - x1) * sin + (-y1) * cos;

			int dstX = (-x1) * cos + (((this.height << 4) - y1) * sin);
			int dstY = x1 * sin + ((this.height << 4) - y1) * cos;

			int dstToX = ((this.width << 4) - x1) * cos + ((this.height << 4) - y1) * sin;
			int dstToY = -((this.width << 4) - x1) * sin + ((this.height << 4) - y1) * cos;

			int minX;
			int maxX;
			int minY;
			int maxY;

			if(fromX_srcX < toX_srcX) {
				minX = fromX_srcX;
				maxX = toX_srcX;
			} else {
				minX = toX_srcX;
				maxX = fromX_srcX;
			}
			if(dstX < minX) {
				minX = dstX;
			}
			if(dstToX < minX) {
				minX = dstToX;
			}
			if(dstX > maxX) {
				maxX = dstX;
			}
			if(dstToX > maxX) {
				maxX = dstToX;
			}
			if(fromY_srcY < toY_srcY) {
				minY = fromY_srcY;
				maxY = toY_srcY;
			} else {
				minY = toY_srcY;
				maxY = fromY_srcY;
			}
			if(dstY < minY) {
				minY = dstY;
			}
			if(dstToY < minY) {
				minY = dstToY;
			}
			if(dstY > maxY) {
				maxY = dstY;
			}
			if(dstToY > maxY) {
				maxY = dstToY;
			}

			// Shifting by 12 removes the 4096 units of scale, rounding minima down and maxima up,
			// which leaves 1/16-pixel offsets that the origin is then added to.
			int minXi = minX >> 12;
			int maxXi = maxX + 4095 >> 12;
			int minYi = minY >> 12;
			int maxYi = maxY + 4095 >> 12;
			minXi += originX;
			maxXi += originX;
			minYi += originY;
			maxYi += originY;

			// fromX_tileX and fromY_tileY become the left and exclusive right target columns, and
			// toX_tileX and toY_tileY the top and exclusive bottom rows; each is then clamped to
			// the clip rectangle.
			int fromX_tileX = minXi >> 4;
			int fromY_tileY = maxXi + 15 >> 4;
			int toX_tileX = minYi >> 4;
			int toY_tileY = maxYi + 15 >> 4;

			if(fromX_tileX < Rasterizer2D.clipLeft) {
				fromX_tileX = Rasterizer2D.clipLeft;
			}

			if(fromY_tileY > Rasterizer2D.clipRight) {
				fromY_tileY = Rasterizer2D.clipRight;
			}

			if(toX_tileX < Rasterizer2D.clipTop) {
				toX_tileX = Rasterizer2D.clipTop;
			}

			if(toY_tileY > Rasterizer2D.clipBottom) {
				toY_tileY = Rasterizer2D.clipBottom;
			}

			// An empty box after clamping means the sprite is wholly outside the clip rectangle.
			if(fromX_tileX - fromY_tileY >= 0) {
				return;
			}
			if(toX_tileX - toY_tileY >= 0) {
				return;
			}

			// Centres of the first target column and row, as offsets from the origin in 1/16
			// pixels; the +8 is half a pixel.
			int startX_srcX = (fromX_tileX << 4) + 8 - originX;
			int startY_srcY = (toX_tileX << 4) + 8 - originY;

			int destStart = fromX_tileX + (toX_tileX * Rasterizer2D.pixelsWidth);

			// horizTilt is 2^24/scale, so tiltXY and tiltYX are sin and cos in 1/4096-source-pixel
			// units per target pixel: with scale 4096 and no rotation, tiltYX is 4096, one source
			// pixel per column.
			double horizTilt = 16777216.0 / scale;
			int tiltXY = (int)Math.floor(Math.sin(radians) * horizTilt + 0.5D);
			int tiltYX = (int)Math.floor(Math.cos(radians) * horizTilt + 0.5D);

			// srcX,srcY is the source position, in 1/4096 pixels, of the origin column on the
			// first target row; x1<<8 turns 1/16 units into 1/4096. Each row adds startX_srcX
			// times the steps to reach its first column.
			int srcX = (x1 << 8) - (startY_srcY * tiltXY >> 4);
			int srcY = (y1 << 8) + (startY_srcY * tiltYX >> 4);

			// The nine branches cover each sign of tiltYX, the source x step per column, and
			// tiltXY, the source y step. Each trims the column count xStart so every sample stays
			// inside 0..width<<12 and 0..height<<12. A zero step keeps that coordinate fixed along
			// the row, so the row is drawn or skipped whole. A positive step skips the leading
			// out-of-range columns with a rounded-up division and caps the tail; a negative step
			// does the reverse.
			if(tiltYX == 0) {
				if(tiltXY == 0) {
					for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
						int dst = destStart;
						int sX = srcX;
						int sY = srcY;
						// With both steps zero every column samples the same source pixel, so only
						// one range check is needed per row.
						if(sX >= 0 && sY >= 0 && sX - (this.width << 12) < 0 && sY - (this.height << 12) < 0) {
							for(int xx = fromX_tileX - fromY_tileY; xx < 0; xx++) {
								int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
								if(colour != 0) {
									Rasterizer2D.pixels[dst++] = colour;
								} else {
									dst++;
								}
							}
						}
						destStart += Rasterizer2D.pixelsWidth;
					}
				} else if(tiltXY < 0) {
					for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
						int dst = destStart;
						int sX = srcX;
						int sY = srcY + (startX_srcX * tiltXY >> 4);
						int xStart = fromX_tileX - fromY_tileY;
						if(sX >= 0) {
							if(sX - (this.width << 12) < 0) {
								int offset = sY - (this.height << 12);
								if(offset >= 0) {
									// sY is at or past the bottom edge and moving up; (tiltXY -
									// offset)/tiltXY counts the columns needed to re-enter. With
									// tiltXY -4096 and offset 4095 that is 1 column, which leaves
									// sY at height<<12 minus 1.
									offset = (tiltXY - offset) / tiltXY;
									xStart += offset;
									sY += tiltXY * offset;
									dst += offset;
								}
								// (sY - tiltXY)/tiltXY is minus the number of columns before sY
								// drops below zero, and keeping the larger of it and xStart
								// shortens the loop to that count. With sY 5000 and tiltXY -4096
								// it gives -2: samples at 5000 and 904.
								offset = (sY - tiltXY) / tiltXY;
								if(offset > xStart) {
									xStart = offset;
								}

								for(int xx = xStart; xx < 0; xx++) {
									int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
									if(colour != 0) {
										Rasterizer2D.pixels[dst++] = colour;
									} else {
										dst++;
									}
									sY += tiltXY;
								}
							}
						}
						destStart += Rasterizer2D.pixelsWidth;
						// Moving down a target row moves the source by (-tiltXY, tiltYX).
						srcX -= tiltXY;
					}
				} else {
					for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
						int dst = destStart;
						int sX = srcX;
						int sY = srcY + (startX_srcX * tiltXY >> 4);
						int xStart = fromX_tileX - fromY_tileY;
						if(sX >= 0) {
							if(sX - (this.width << 12) < 0) {
								if(sY < 0) {
									// With tiltXY 4096 and sY -5000 this skips (4095+5000)/4096 =
									// 2 columns and leaves sY at 3192.
									int offset = (tiltXY - 1 - sY) / tiltXY; // Rounding up!
									xStart += offset;
									sY += tiltXY * offset;
									dst += offset;
								}
								// This is minus the count of columns while sY stays below
								// height<<12: with sY 0, tiltXY 4096 and height 3 it is
								// (1-12288-4096)/4096 = -3, three columns.
								int offset = (1 + sY - (this.height << 12) - tiltXY) / tiltXY; // Rounding up!
								if(offset > xStart) {
									xStart = offset;
								}
								for(int xx = xStart; xx < 0; xx++) {
									int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
									if(colour != 0) {
										Rasterizer2D.pixels[dst++] = colour;
									} else {
										dst++;
									}
									sY += tiltXY;
								}
							}
						}
						destStart += Rasterizer2D.pixelsWidth;
						srcX -= tiltXY;
					}
				}
			} else if(tiltYX < 0) {
				// The tiltYX < 0 group mirrors the group above with sX and sY swapped: a fixed sY
				// needs only a range check, while sX moves left and is trimmed at both ends.
				if(tiltXY == 0) {
					for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
						int dst = destStart;
						int sX = srcX + (startX_srcX * tiltYX >> 4);
						int sY = srcY;
						int xStart = fromX_tileX - fromY_tileY;
						if(sY >= 0) {
							if(sY - (this.height << 12) < 0) {
								int offset = sX - (this.width << 12);
								if(offset >= 0) {
									offset = (tiltYX - offset) / tiltYX;
									xStart += offset;
									sX += tiltYX * offset;
									dst += offset;
								}
								offset = (sX - tiltYX) / tiltYX;
								if(offset > xStart) {
									xStart = offset;
								}
								for(int xx = xStart; xx < 0; xx++) {
									int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
									if(colour != 0) {
										Rasterizer2D.pixels[dst++] = colour;
									} else {
										dst++;
									}
									sX += tiltYX;
								}
							}
						}
						destStart += Rasterizer2D.pixelsWidth;
						srcY += tiltYX;
					}
				} else if(tiltXY < 0) {
					for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
						int dst = destStart;
						int sX = srcX + (startX_srcX * tiltYX >> 4);
						int sY = srcY + (startX_srcX * tiltXY >> 4);
						int xStart = fromX_tileX - fromY_tileY;
						// With both steps non-zero the x trims run first and the y trims second.
						// Each later skip moves sX, sY and dst together and adds its offset to
						// xStart, so a cap set earlier still ends at the same last column.
						int offset = sX - (this.width << 12);
						if(offset >= 0) {
							offset = (tiltYX - offset) / tiltYX;
							xStart += offset;
							sX += tiltYX * offset;
							sY += tiltXY * offset;
							dst += offset;
						}
						offset = (sX - tiltYX) / tiltYX;
						if(offset > xStart) {
							xStart = offset;
						}
						offset = sY - (this.height << 12);
						if(offset >= 0) {
							offset = (tiltXY - offset)/tiltXY;
							xStart += offset;
							sX += tiltYX * offset;
							sY += tiltXY * offset;
							dst += offset;
						}
						offset = (sY - tiltXY) / tiltXY;
						if(offset > xStart) {
							xStart = offset;
						}
						for(int xx = xStart; xx < 0; xx++) {
							int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
							if(colour != 0) {
								Rasterizer2D.pixels[dst++] = colour;
							} else {
								dst++;
							}
							sX += tiltYX;
							sY += tiltXY;
						}
						destStart += Rasterizer2D.pixelsWidth;
						srcX -= tiltXY;
						srcY += tiltYX;
					}
				} else {
					for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
						int dst = destStart;
						int sX = srcX + (startX_srcX * tiltYX >> 4);
						int sY = srcY + (startX_srcX * tiltXY >> 4);
						int xStart = fromX_tileX - fromY_tileY;
						int offset = sX - (this.width << 12);
						if(offset >= 0) {
							offset = (tiltYX - offset) / tiltYX;
							xStart += offset;
							sX += tiltYX * offset;
							sY += tiltXY * offset;
							dst += offset;
						}
						offset = (sX - tiltYX) / tiltYX;
						if(offset > xStart) {
							xStart = offset;
						}
						if(sY < 0) {
							offset = (tiltXY - 1 - sY) / tiltXY;
							xStart += offset;
							sX += tiltYX * offset;
							sY += tiltXY * offset;
							dst += offset;
						}
						offset = (1 + sY - (this.height << 12) - tiltXY) / tiltXY;
						if(offset > xStart) {
							xStart = offset;
						}
						for(int xx = xStart; xx < 0; xx++) {
							int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
							if(colour != 0) {
								Rasterizer2D.pixels[dst++] = colour;
							} else {
									dst++;
								}
							sX += tiltYX;
							sY += tiltXY;
						}
						destStart += Rasterizer2D.pixelsWidth;
						srcX -= tiltXY;
						srcY += tiltYX;
					}
				}
			} else if(tiltXY == 0) {
				// Positive tiltYX with zero tiltXY is the unrotated case: sY is fixed for the row
				// and checked once, and sX is trimmed on the left with a rounded-up division and
				// on the right with the same tail cap used for sY.
				for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
					int dst = destStart;
					int sX = srcX + (startX_srcX * tiltYX >> 4);
					int sY = srcY;
					int xStart = fromX_tileX - fromY_tileY;
					if(sY >= 0 && sY - (this.height << 12) < 0) {
						if(sX < 0) {
							int offset = (tiltYX - 1 - sX) / tiltYX;
							xStart += offset;
							sX += tiltYX * offset;
							dst += offset;
						}
						int offset = (sX - (this.width << 12) + 1 - tiltYX) / tiltYX;
						if(offset > xStart) {
							xStart = offset;
						}
						for(int xx = xStart; xx < 0; xx++) {
							int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
							if(colour != 0) {
								Rasterizer2D.pixels[dst++] = colour;
							} else {
								dst++;
							}
							sX += tiltYX;
						}
					}
					destStart += Rasterizer2D.pixelsWidth;
					srcY += tiltYX;
				}
			} else if(tiltXY < 0) {
				for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
					int dst = destStart;
					int sX = srcX + (startX_srcX * tiltYX >> 4);
					int sY = srcY + (startX_srcX * tiltXY >> 4);
					int xStart = fromX_tileX - fromY_tileY;
					if(sX < 0) {
						int offset = (tiltYX - 1 - sX) / tiltYX; // Rounding up division
						xStart += offset;
						sX += tiltYX * offset;
						sY += tiltXY * offset;
						dst += offset;
					}
					int offset = (sX - (this.width << 12) + 1 - tiltYX) / tiltYX;
					if(offset > xStart) {
						xStart = offset;
					}
					offset = sY - (this.height << 12);
					if(offset >= 0) {
						offset = (tiltXY - offset) / tiltXY;
						xStart += offset;
						sX += tiltYX * offset;
						sY += tiltXY * offset;
						dst += offset;
					}
					offset = (sY - tiltXY) / tiltXY;
					if(offset > xStart) {
						xStart = offset;
					}
					for(int xx = xStart; xx < 0; xx++) {
						int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
						if(colour != 0) {
							Rasterizer2D.pixels[dst++] = colour;
						} else {
							dst++;
						}
						sX += tiltYX;
						sY += tiltXY;
					}
					destStart += Rasterizer2D.pixelsWidth;
					srcX -= tiltXY;
					srcY += tiltYX;
				}
			} else {
				// Both steps positive: the x and y trims are applied in turn, and each skip
				// advances both coordinates.
				for(int yy = toX_tileX - toY_tileY; yy < 0; yy++) {
					int dst = destStart;
					int sX = srcX + (startX_srcX * tiltYX >> 4);
					int sY = srcY + (startX_srcX * tiltXY >> 4);
					int xStart = fromX_tileX - fromY_tileY;
					if(sX < 0) {
						int offset = (tiltYX - 1 - sX) / tiltYX;
						xStart += offset;
						sX += tiltYX * offset;
						sY += tiltXY * offset;
						dst += offset;
					}
					int offset = (sX - (this.width << 12) + 1 - tiltYX) / tiltYX;
					if(offset > xStart) {
						xStart = offset;
					}
					if(sY < 0) {
						offset = (tiltXY - 1 - sY) / tiltXY;
						xStart += offset;
						sX += tiltYX * offset;
						sY += tiltXY * offset;
						dst += offset;
					}
					offset = (1 + sY - (this.height << 12) - tiltXY) / tiltXY;
					if(offset > xStart) {
						xStart = offset;
					}
					for(int xx = xStart; xx < 0; xx++) {
						int colour = this.pixels[(sY >> 12) * this.width + (sX >> 12)];
						if(colour != 0) {
							Rasterizer2D.pixels[dst++] = colour;
						} else {
							dst++;
						}
						sX += tiltYX;
						sY += tiltXY;
					}
					destStart += Rasterizer2D.pixelsWidth;
					srcX -= tiltXY;
					srcY += tiltYX;
				}
			}
		}
	}

	/**
	 * Passes this sprite's own pixel array and trimmed size to the shared blur routine.
	 */
	public void smooth() {
		Rasterizer2D.blurPixels(pixels, width, height);
	}

	/**
	 * Copies a width by height block and skips zero pixels, with the row loop unrolled by four.
	 * Counters run from a negative count up to zero: width 10 gives quads -2 for eight pixels and
	 * remainder -2 for two more. srcPtr is scratch for the current colour; src and dest advance by
	 * srcStep and destStep after each row.
	 */
	public static void copyOpaqueRows(int[] pDest, int[] pSrc, int srcPtr, int src, int dest, int width, int height, int destStep, int srcStep) {
		int quads = -(width >> 2);
		int remainder = -(width & 0x3);
		for(int row = -height; row < 0; row++) {
			for(int col = quads; col < 0; col++) {// Main loop, copying four pixels of the row each time
				srcPtr = pSrc[src++]; // Read the colour data
				if(srcPtr != 0) { // If not a transparent pixel, which is defined as 0
					pDest[dest++] = srcPtr; // Copy the pixel
				} else {
					dest++;
				}
				srcPtr = pSrc[src++];
				if(srcPtr != 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
				srcPtr = pSrc[src++];
				if(srcPtr != 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
				srcPtr = pSrc[src++];
				if(srcPtr != 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
			}
			for(int col = remainder; col < 0; col++) { // Used where the width is not a multiple of four
				srcPtr = pSrc[src++];
				if(srcPtr != 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
			}
			dest += destStep;
			src += srcStep;
		}
	}

	/**
	 * Same layout as copyOpaqueRows, but a pixel is written only when it is opaque and pMask at
	 * the same target index is zero, so a non-zero mask byte protects that target pixel.
	 */
	public static void copyMaskedRows(int[] pDest, int[] pSrc, int srcPtr, int src, int dest, int width, int height, int destStep, int srcStep, byte[] pMask) {
		int quads = -(width >> 2);
		int remainder = -(width & 0x3);
		for(int row = -height; row < 0; row++) {
			for(int col = quads; col < 0; col++) {
				srcPtr = pSrc[src++];
				if(srcPtr != 0 && pMask[dest] == 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
				srcPtr = pSrc[src++];
				if(srcPtr != 0 && pMask[dest] == 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
				srcPtr = pSrc[src++];
				if(srcPtr != 0 && pMask[dest] == 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
				srcPtr = pSrc[src++];
				if(srcPtr != 0 && pMask[dest] == 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
			}
			for(int col = remainder; col < 0; col++) {
				srcPtr = pSrc[src++];
				if(srcPtr != 0 && pMask[dest] == 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
			}
			dest += destStep;
			src += srcStep;
		}
	}

	/**
	 * Sets each transparent pixel that touches an opaque pixel to the left, above, right or below
	 * to colour k; diagonals do not count. Neighbours are read from the old array and results go
	 * to a new one, so outline pixels do not spread within one call. The x and y tests keep the
	 * reads inside the row and the array.
	 */
	public void outline(int k) {
		int width = this.width;
		int height = this.height;
		int argbFinal[] = new int[width * height];
		int argbPos = 0;
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				int argb = pixels[argbPos];
				if(argb == 0) {
					if(x > 0 && pixels[argbPos - 1] != 0) { // check the previous index is not transparent (x-1)
						argb = k;
					} else if(y > 0 && pixels[argbPos - width] != 0) {
						argb = k;
					} else if(x < (width - 1) && pixels[argbPos + 1] != 0) {
						argb = k;
					} else if(y < (height - 1) && pixels[argbPos + width] != 0) {
						argb = k;
					}
				}
				argbFinal[argbPos++] = argb;
			}
		}
		pixels = argbFinal;
	}

	/**
	 * Adds the shifts to the red, green and blue bytes of each opaque pixel and clamps each byte
	 * to 1..255. The floor of 1 keeps the result non-zero, so no pixel turns transparent. The
	 * rebuilt value carries no alpha byte.
	 */
	public void shiftColors(int redShift, int greenShift, int blueShift) {
		for(int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			if(argb != 0) { // if not a transparent pixel
				int red = argb >> 16 & 0xFF;
				red += redShift;
				if(red < 1) {
					red = 1;
				} else if(red > 255) {
					red = 255;
				}
				int green = argb >> 8 & 0xFF;
				green += greenShift;
				if(green < 1) {
					green = 1;
				} else if(green > 255) {
					green = 255;
				}
				int blue = argb & 0xFF;
				blue += blueShift;
				if(blue < 1) {
					blue = 1;
				} else if(blue > 255) {
					blue = 255;
				}

				pixels[i] = (red << 16) + (green << 8) + blue;
			}
		}
	}

	/**
	 * Clips exactly as draw does, then mixes each opaque pixel into the target at weight alpha out
	 * of 256 through blendRows.
	 */
	public void drawTranslucent(int x, int y, int alpha) {
		int x1 = x + this.offsetX;
		int y1 = y + this.offsetY;
		int off = x1 + (y1 * Rasterizer2D.pixelsWidth);
		int step = 0;
		int h = this.height;
		int w = this.width;
		int strideDiff = Rasterizer2D.pixelsWidth - w;
		int srcStep = 0;
		if(y1 < Rasterizer2D.clipTop) {
			int incY = Rasterizer2D.clipTop - y1;
			h -= incY;
			y1 = Rasterizer2D.clipTop;
			step += incY * w;
			off += incY * Rasterizer2D.pixelsWidth;
		}
		if(y1 + h > Rasterizer2D.clipBottom) {
			h -= (y1 + h) - Rasterizer2D.clipBottom;
		}
		if(x1 < Rasterizer2D.clipLeft) {
			int incX = Rasterizer2D.clipLeft - x1;
			w -= incX;
			x1 = Rasterizer2D.clipLeft;
			step += incX;
			off += incX;
			srcStep += incX;
			strideDiff += incX;
		}
		if(x1 + w > Rasterizer2D.clipRight) {
			int decX = (x1 + w) - Rasterizer2D.clipRight;
			w -= decX;
			srcStep += decX;
			strideDiff += decX;
		}
		if(w > 0 && h > 0) {

			blendRows(Rasterizer2D.pixels, this.pixels, 0, step, off, w, h, strideDiff, srcStep, alpha);
		}
	}

	/**
	 * Copies the stored block to x+offsetX, y+offsetY, skipping transparent pixels and cutting it
	 * to the clip rectangle. step is the first source index, off the first target index,
	 * strideDiff the target skip after each row and srcStep the source skip after each row.
	 */
	public void draw(int x, int y) {
		int x1 = x + this.offsetX;
		int y1 = y + this.offsetY;
		int off = x1 + (y1 * Rasterizer2D.pixelsWidth);
		int step = 0;
		int h = this.height;
		int w = this.width;
		int strideDiff = Rasterizer2D.pixelsWidth - w;
		int srcStep = 0;
		// The top cut must run before the side cuts: it skips whole source rows with incY*w, and w
		// equals the source stride only while it is still unclipped.
		if(y1 < Rasterizer2D.clipTop) {
			int incY = Rasterizer2D.clipTop - y1;
			h -= incY;
			y1 = Rasterizer2D.clipTop;
			step += incY * w;
			off += incY * Rasterizer2D.pixelsWidth;
		}
		if(y1 + h > Rasterizer2D.clipBottom) {
			h -= (y1 + h) - Rasterizer2D.clipBottom;
		}
		// A left cut moves both start indices right by incX and adds incX to both per-row skips,
		// because those columns are passed on every row. With width 20 and x1 three left of
		// clipLeft, incX is 3, w becomes 17 and srcStep 3.
		if(x1 < Rasterizer2D.clipLeft) {
			int incX = Rasterizer2D.clipLeft - x1;
			w -= incX;
			x1 = Rasterizer2D.clipLeft;
			step += incX;
			off += incX;
			srcStep += incX;
			strideDiff += incX;
		}
		// A right cut only shortens the row; the dropped columns go into both skips so the next
		// row still starts aligned.
		if(x1 + w > Rasterizer2D.clipRight) {
			int decX = (x1 + w) - Rasterizer2D.clipRight;
			w -= decX;
			srcStep += decX;
			strideDiff += decX;
		}
		// w or h is zero or negative when the block lies wholly outside the clip rectangle, and
		// then nothing is drawn.
		if(w > 0 && h > 0) {
			copyOpaqueRows(Rasterizer2D.pixels, this.pixels, 0, step, off, w, h, strideDiff, srcStep);
		}
	}

	/**
	 * Samples the source at 16.16 positions: the row index is srcY>>16 times the stride width, and
	 * the column is srcX>>16. srcX advances by scaleX per target pixel and is reset at each row,
	 * while srcY advances by scaleY. scaleX 32768 reads columns 0,0,1,1,2,..., doubling the image
	 * horizontally.
	 */
	public static void copyScaledRows(int[] pDest, int[] pSrc, int srcPtr, int srcX, int srcY, int dest, int destStep, int dw, int dh, int scaleX, int scaleY, int width) {
		int _srcX = srcX;
		for(int y = -dh; y < 0; y++) {
			int cw = (srcY >> 16) * width;
			for(int xx = -dw; xx < 0; xx++) {
				srcPtr = pSrc[(srcX >> 16) + cw];
				if(srcPtr != 0) {
					pDest[dest++] = srcPtr;
				} else {
					dest++;
				}
				srcX += scaleX;
			}
			srcY += scaleY;
			srcX = _srcX;
			dest += destStep;
		}
	}

	/**
	 * Uses the same placement, caps and clipping as drawScaled, but blends the result into the
	 * target at weight a out of 256 through blendScaledRows.
	 */
	public void drawScaledAlpha(int x, int y, int w, int h, int a) {
		if(w > 0 && h > 0) {
			int origW = this.width;
			int origH = this.height;
			int spriteX = 0;
			int spriteY = 0;
			int fullW = this.fullWidth;
			int fullH = this.fullHeight;
			int scaleX = (fullW << 16) / w; // width scale factor
			int scaleY = (fullH << 16) / h; // height scale factor
			if(this.offsetX > 0) { // cap x
				int offset = ((this.offsetX << 16) + scaleX - 1) / scaleX;
				x += offset;
				spriteX += offset * scaleX - (this.offsetX << 16);
			}
			if(this.offsetY > 0) { // cap y
				int offset = ((this.offsetY << 16) + scaleY - 1) / scaleY;
				y += offset;
				spriteY += offset * scaleY - (this.offsetY << 16);
			}
			// cap width
			// if sprite full width is bigger than the width
			if(origW < fullW) {
				w = ((origW << 16) - spriteX + scaleX - 1) / scaleX;
			}
			// cap height
			// if the sprite full height is bigger than the height
			if(origH < fullH) {
				h = ((origH << 16) - spriteY + scaleY - 1) / scaleY;
			}
			int address = x + y * Rasterizer2D.pixelsWidth;
			int step = Rasterizer2D.pixelsWidth - w;
			if(y + h > Rasterizer2D.clipBottom) {
				h -= (y + h) - Rasterizer2D.clipBottom;
			}
			if(y < Rasterizer2D.clipTop) { // if y below the top clipped region
				int incY = Rasterizer2D.clipTop - y;
				h -= incY;
				address += incY * Rasterizer2D.pixelsWidth;
				spriteY += scaleY * incY;
			}
			if(x + w > Rasterizer2D.clipRight) {
				int diff = (x + w) - Rasterizer2D.clipRight;
				w -= diff;
				step += diff;
			}
			if(x < Rasterizer2D.clipLeft) {
				int diff = Rasterizer2D.clipLeft - x;
				w -= diff;
				address += diff;
				spriteX += scaleX * diff;
				step += diff;
			}
			blendScaledRows(Rasterizer2D.pixels, this.pixels, 0, spriteX, spriteY, address, step, w, h, scaleX, scaleY, this.width, a);
		}
	}

	/**
	 * Clips like draw, then copies through copyRows, which writes zero pixels too, so the whole
	 * clipped rectangle is replaced.
	 */
	public void drawUnscaled(int x, int y) {
		int x1 = x + this.offsetX;
		int y1 = y + this.offsetY;
		int off = x1 + (y1 * Rasterizer2D.pixelsWidth);
		int step = 0;
		int h = this.height;
		int w = this.width;
		int strideDiff = Rasterizer2D.pixelsWidth - w;
		int srcStep = 0;
		if(y1 < Rasterizer2D.clipTop) {
			int incY = Rasterizer2D.clipTop - y1;
			h -= incY;
			y1 = Rasterizer2D.clipTop;
			step += incY * w;
			off += incY * Rasterizer2D.pixelsWidth;
		}
		if(y1 + h > Rasterizer2D.clipBottom) {
			h -= (y1 + h) - Rasterizer2D.clipBottom;
		}
		if(x1 < Rasterizer2D.clipLeft) {
			int incX = Rasterizer2D.clipLeft - x1;
			w -= incX;
			x1 = Rasterizer2D.clipLeft;
			step += incX;
			off += incX;
			srcStep += incX;
			strideDiff += incX;
		}
		if(x1 + w > Rasterizer2D.clipRight) {
			int decX = (x1 + w) - Rasterizer2D.clipRight;
			w -= decX;
			srcStep += decX;
			strideDiff += decX;
		}
		if(w > 0 && h > 0) {
			copyRows(Rasterizer2D.pixels, this.pixels, step, off, w, h, strideDiff, srcStep);
		}
	}

	// Copies every pixel, transparent ones included
	public static void copyRows(int[] pDest, int[] pSrc, int srcPtr, int dest, int width, int height, int destStep, int srcStep) {
		for(int row = -height; row < 0; row++) {
			// Here srcPtr is the running source index. rowEnd keeps the four-at-a-time loop
			// running only while at least four pixels remain, and adding 3 restores the true row
			// end for the rest. Width 10 copies 8 pixels in quads and 2 singly; width 3 skips the
			// quad loop.
			int rowEnd = dest + (width - 3);
			while(dest < rowEnd) {
				pDest[dest++] = pSrc[srcPtr++];
				pDest[dest++] = pSrc[srcPtr++];
				pDest[dest++] = pSrc[srcPtr++];
				pDest[dest++] = pSrc[srcPtr++];
			}
			rowEnd += 3;
			while(dest < rowEnd) {
				pDest[dest++] = pSrc[srcPtr++];
			}
			dest += destStep;
			srcPtr += srcStep;
		}
	}

	/**
	 * Copies the block into a new fullWidth by fullHeight array at its offsets, with zeros
	 * everywhere else, and makes the canvas the stored size with zero offsets. A 20 by 10 block at
	 * offset 4,6 in a 32-wide canvas puts its first pixel at 6*32+4 = 196. Returns early when the
	 * block already fills the canvas.
	 */
	public void expandToFull() {
		if(width == fullWidth && height == fullHeight) {
			return;
		}

		int[] scan = new int[fullWidth * fullHeight];

		for(int i = 0; i < height; ++i) {
			for(int j = 0; j < width; ++j) {
				scan[(i + offsetY) * fullWidth + j + offsetX] = pixels[i * width + j];
			}
		}

		pixels = scan;
		width = fullWidth;
		height = fullHeight;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Grows the stored block by up to pad transparent pixels on each side, never past the canvas,
	 * and moves the offsets back by the added left and top margins. With pad 2, offsetX 1, width
	 * 20 and fullWidth 32, left is 1 and right 2, so width becomes 23 and offsetX 0.
	 */
	public void padCanvas(int pad) {
		if(width == fullWidth && height == fullHeight) {
			return;
		}

		int left = pad;
		if(left > offsetX) {
			left = offsetX;
		}
		int right = pad;
		if(right + offsetX + width > fullWidth) {
			right = fullWidth - offsetX - width;
		}
		int top = pad;
		if(top > offsetY) {
			top = offsetY;
		}
		int bottom = pad;
		if(bottom + offsetY + height > fullHeight) {
			bottom = fullHeight - offsetY - height;
		}

		int w = width + left + right;
		int h = height + top + bottom;

		int[] scan = new int[w * h];

		for(int i = 0; i < height; ++i) {
			for(int j = 0; j < width; ++j) {
				scan[(i + top) * w + j + left] = pixels[i * width + j];
			}
		}

		pixels = scan;
		width = w;
		height = h;
		offsetX -= left;
		offsetY -= top;
	}

	/**
	 * Clips like draw and tints opaque pixels toward rgb through blendColorRows. An a of 256 gives
	 * the source full weight, so that case falls back to the plain copy in draw.
	 */
	public void drawTranslucent(int x, int y, int a, int rgb) {
		if(a == 256) {
			this.draw(x, y);
		} else {
			int x1 = x + this.offsetX;
			int y1 = y + this.offsetY;
			int off = x1 + (y1 * Rasterizer2D.pixelsWidth);
			int step = 0;
			int h = this.height;
			int w = this.width;
			int strideDiff = Rasterizer2D.pixelsWidth - w;
			int srcStep = 0;
			if(y1 < Rasterizer2D.clipTop) {
				int incY = Rasterizer2D.clipTop - y1;
				h -= incY;
				y1 = Rasterizer2D.clipTop;
				step += incY * w;
				off += incY * Rasterizer2D.pixelsWidth;
			}
			if(y1 + h > Rasterizer2D.clipBottom) {
				h -= (y1 + h) - Rasterizer2D.clipBottom;
			}
			if(x1 < Rasterizer2D.clipLeft) {
				int incX = Rasterizer2D.clipLeft - x1;
				w -= incX;
				x1 = Rasterizer2D.clipLeft;
				step += incX;
				off += incX;
				srcStep += incX;
				strideDiff += incX;
			}
			if(x1 + w > Rasterizer2D.clipRight) {
				int decX = (x1 + w) - Rasterizer2D.clipRight;
				w -= decX;
				srcStep += decX;
				strideDiff += decX;
			}
			if(w > 0 && h > 0) {
				blendColorRows(Rasterizer2D.pixels, this.pixels, 0, step, off, w, h, strideDiff, srcStep, a, rgb);
			}
		}
	}

	/**
	 * Mixes each opaque source pixel with the existing target pixel: each channel becomes
	 * (source*a + target*(256-a))>>8. Red and blue share one multiply because the 0xFF00FF mask
	 * leaves eight spare bits between them. With a 64, source red 200 and target red 40:
	 * (12800+7680)>>8 = 80. The result has no alpha byte.
	 */
	public static void blendRows(int[] pDest, int[] pSrc, int srcPtr, int src, int dest, int width, int height, int destStep, int srcStep, int a) {
		int alpha = 256 - a;
		for(int y = -height; y < 0; y++) {
			for(int x = -width; x < 0; x++) {
				srcPtr = pSrc[src++];
				if(srcPtr != 0) {
					int destPtr = pDest[dest]; // The colour from the original array
					int r = ((srcPtr & 0xFF00FF) * a + (destPtr & 0xFF00FF) * alpha & ~0xFF00FF) >> 8;
					int g = ((srcPtr & 0x00FF00) * a + (destPtr & 0x00FF00) * alpha & 0xFF0000) >> 8;

					pDest[dest++] = r + g;
				} else {
					dest++;
				}
			}
			dest += destStep;
			src += srcStep;
		}
	}

	/**
	 * Reverses the row order into a new array and mirrors offsetY in the canvas, the vertical
	 * counterpart of flip.
	 */
	public void flipVertical() {
		int[] argbFinal = new int[height * width];
		int counter = 0;
		for(int y = height - 1; y >= 0; y--) {
			for(int x = 0; x < width; x++) {
				argbFinal[counter++] = pixels[x+(y*width)];
			}
		}
		pixels = argbFinal;
		offsetY = fullHeight-height-offsetY;
	}

	/**
	 * Colours each transparent pixel k when the pixel one row up and one column left is opaque,
	 * giving a one-pixel shadow down and to the right. Both loops run from the bottom-right and
	 * stop before row 0 and column 0, which keeps the up-left read in bounds. That read always
	 * falls on a pixel not yet visited, so pixels set during the call never feed later tests.
	 */
	public void shadow(int k) {
		//shadow the line
		for (int y = height - 1; y > 0; y--) {
			int row = (0 + (y * width));
			for (int x = width - 1; x > 0; x--) {
				if (pixels[x + row] == 0 && pixels[(x + row) - 1 - width] != 0) {
					pixels[x + row] = k;
				}
			}
		}
	}

	/**
	 * Leaves every field at its default, pixels null and all sizes zero; duplicate fills them in
	 * itself.
	 */
	public Sprite() {
	}


	/**
	 * Works like drawRotated, but each target row starts scanLineOffsetX[row] pixels in and draws
	 * scanLineLengthAlt[row] pixels, with the source start moved along the rotated row axis by the
	 * same amount. The angle in radians is maiy divided by the constant, zoom works as in
	 * drawRotated, and iw,shiy is the source point at the area centre. Every sample is written,
	 * zero included, and any exception ends the drawing quietly.
	 */
	public void drawWarped(int x, int y, int width, int height, int iw, int shiy, int maiy, int zoom, int[] scanLineOffsetX, int[] scanLineLengthAlt) {
		try {
			int vd_x = -width / 2;
			int vd_y = -height / 2;
			int cw = (int) (Math.sin((double) maiy / 326.11D) * 65536.0D);
			int cw0 = (int) (Math.cos((double) maiy / 326.11D) * 65536.0D);
			cw *= zoom;
			cw >>= 8;
			cw0 *= zoom;
			cw0 >>= 8;
			int iwx_y = (iw << 16) + (vd_x * cw0 + vd_y * cw);
			int iwx_yi = (shiy << 16) + (vd_y * cw0 - vd_x * cw);
			int offset_origin = x + (y * Rasterizer2D.pixelsWidth);
			for(int row = 0; row < height; row++) {
				int scanLineOffset = scanLineOffsetX[row];
				int off = offset_origin + scanLineOffset;
				int x_pos = iwx_y + (cw0 * scanLineOffset);
				int y_pos = iwx_yi - (cw * scanLineOffset);
				for(int col = -scanLineLengthAlt[row]; col < 0; col++) {
					Rasterizer2D.pixels[off++] = pixels[(x_pos >> 16) + ((y_pos >> 16) * this.width)];
					x_pos += cw0;
					y_pos -= cw;
				}
				iwx_y += cw;
				iwx_yi += cw0;
				offset_origin += Rasterizer2D.pixelsWidth;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates an all-zero, and so fully transparent, block that fills its canvas with no offset.
	 */
	public Sprite(int fullWidth, int fullHeight) {
		pixels = new int[fullWidth * fullHeight];
		this.width = this.fullWidth = fullWidth;
		this.height = this.fullHeight = fullHeight;
		offsetX = offsetY = 0;
	}

	/**
	 * Decodes image bytes with the AWT toolkit, then reads them with PixelGrabber into a
	 * full-size, zero-offset buffer in the default ARGB layout. An interrupt while waiting or
	 * grabbing is swallowed, leaving the fields as far as they were set.
	 */
	public Sprite(byte[] buffer, Component component) {
		try {
			Image image = Toolkit.getDefaultToolkit().createImage(buffer);
			MediaTracker mediatracker = new MediaTracker(component);
			mediatracker.addImage(image, 0);
			// Blocks until the image has loaded, because getWidth and getHeight only report the
			// real size after that.
			mediatracker.waitForAll();
			width = image.getWidth(component);
			height = image.getHeight(component);
			fullWidth = width;
			fullHeight = height;
			offsetX = 0;
			offsetY = 0;
			pixels = new int[width * height];
			PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
			pixelgrabber.grabPixels();
		} catch(InterruptedException e) {
		}
	}
}
