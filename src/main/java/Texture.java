/**
 * Turns a serialized texture definition into a pixel array built from one to four palette sprites,
 * then animates it by scrolling. The constructor only parses, so pixels stays null, and scroll
 * does nothing, until loadPixels succeeds. The array holds four equal quarters: the base image,
 * then three darker shades. Scroll moves all four alike by swapping with a static buffer that
 * every texture shares.
 */
public class Texture extends ResourceCache
{
	public void clearPixels()
	{
		pixels = null;
	}

	// Types 1 and 3 scroll whole rows, types 2 and 4 scroll within each row; the four shade copies move together
	public void scroll(int offset)
	{
		if (pixels != null)
		{
			if (animationType == 1 || animationType == 3)
			{
				// scratchBuffer is static and shared by every texture; it is only replaced when
				// its length differs, so scrolling same-size textures allocates nothing.
				if (scratchBuffer == null || scratchBuffer.length != pixels.length) scratchBuffer = new int[pixels.length];

				// 16384 values are four 64 by 64 copies; any other length is treated as four 128
				// by 128 copies, and bitmask = quarter - 1 wraps indexes within one copy.
				int size = (pixels.length == 16384) ? 64 : 128;
				int quarter = pixels.length/4;
				int scroll = size * offset * scrollSpeed;
				int bitmask = quarter - 1;
				// With size 64, offset 2 and scrollSpeed 3, scroll is 384, which is six rows. Type
				// 3 fills row r from row r + 6 and type 1 fills it from row r - 6, wrapping at the
				// ends.
				if (animationType == 1) scroll = -scroll;

				for (int i = 0; i < quarter; i++)
				{
					int src = i + scroll & bitmask;
					scratchBuffer[i] = pixels[src];
					scratchBuffer[i+quarter] = pixels[src+quarter];
					scratchBuffer[i+quarter+quarter] = pixels[src+quarter+quarter];
					scratchBuffer[i+quarter+quarter+quarter] = pixels[src+quarter+quarter+quarter];
				}
				// The old pixels become the shared scratch buffer, which the next same-size scroll
				// reuses.
				int swap[] = pixels;
				pixels = scratchBuffer;
				scratchBuffer = swap;
			}
			if (animationType == 2 || animationType == 4)
			{
				if (scratchBuffer == null || scratchBuffer.length != pixels.length) scratchBuffer = new int[pixels.length];

				int size = (pixels.length == 16384) ? 64 : 128;
				int quarter = pixels.length/4;
				int scroll = offset * scrollSpeed;
				// Wraps within a row: with size 64 and scroll 5, column 62 reads column 3.
				int bitmask = size - 1;
				if (animationType == 2) scroll = -scroll;

				for (int y = 0; y < quarter; y+=size)
				for (int x = 0; x < size; x++)
				{
					int dst = y + x;
					int src = y + (x+scroll&bitmask);
					scratchBuffer[dst] = pixels[src];
					scratchBuffer[dst+quarter] = pixels[src+quarter];
					scratchBuffer[dst+quarter+quarter] = pixels[src+quarter+quarter];
					scratchBuffer[dst+quarter+quarter+quarter] = pixels[src+quarter+quarter+quarter];
				}

				int swap[] = pixels;
				pixels = scratchBuffer;
				scratchBuffer = swap;
			}
		}
	}

	public boolean loadPixels(double gamma, int size, Archive textureArchive)
	{
		// Returns false before allocating when any sprite is missing, leaving pixels as it was.
		for (int i = 0; i < textureIds.length; i++)
			if (textureArchive.getFile(-1, textureIds[i]) == null)
				return false;

		int len2 = size * size;
		pixels = new int[len2*4];
		for (int i = 0; i < textureIds.length; i++)
		{
			IndexedSprite textureRef = ImageFactory.loadIfReady(0, textureIds[i], textureArchive);

			textureRef.normalize();
			byte[] data = textureRef.pixels;
			int[] palette = textureRef.palette;
			int multiplier = tints[i];

			// Recolour the grey palette entries with the tint colour
			if ((multiplier & ~0xffffff) == 50331648)
			{
				// Applies only to a tint whose top byte is 3. Grey entries have equal channels, as
				// in 0x808080. They get the tint's red and blue (alpha2) and green (rest) scaled
				// by grey/256, so tint 0xFF4020 on grey 0x80 gives 0x7F2010.
				int alpha2 = multiplier & 0xff00ff;
				int rest = multiplier >> 8 & 0xff;
				for (int c = 0; c < palette.length; c++)
				{
					multiplier = palette[c];
					if ((multiplier & 0xffff) == multiplier>>8)
					{
						int alpha = multiplier & 0xff;
						palette[c] = (rest * alpha) & 0xff00 | (alpha2 * alpha) >> 8 & 0xff00ff;
					}
				}
			}
			for (int c = 0; c < palette.length; c++)
				palette[c] = Rasterizer3D.gammaCorrect(palette[c], gamma);

			// Only layers with blend level 0 are drawn, each overwriting the last, and layer 0
			// always is. A 64-wide sprite fills a 128 texture by repeating each pixel 2 by 2. A
			// 128-wide sprite fills a 64 texture from every other pixel of every other row, and
			// any other size pair throws.
			int blendLevel = (i == 0) ? 0 : blendLevels[i-1];
			if (blendLevel == 0)
			{
				if (textureRef.width == size)
				{
					for (int px = 0; px < len2; px++)
						pixels[px] = palette[data[px]&0xff];
				}
				else if (textureRef.width == 64 && size == 128)
				{
					int px = 0;
					for (int py = 0; py < size; py++)
					for (int pan = 0; pan < size; pan++)
						pixels[px++] = palette[data[(pan>>1) + (py>>1<<6)]&0xff];
				}
				else if (textureRef.width == 128 && size == 64)
				{
					int px = 0;
					for (int py = 0; py < size; py++)
					for (int pan = 0; pan < size; pan++)
						pixels[px++] = palette[data[(pan<<1) + (py<<1<<7)]&0xff];
				}
				else throw new RuntimeException();
			}
		}
		// Fill the three darker shade copies after the base image
		for (int c = 0; c < len2; c++)
		{
			// Clearing the low three bits of red and green stops the shifts below from carrying
			// bits between channels. Each channel is then scaled on its own to 7/8, 3/4 and 5/8,
			// so 0x808080 gives 0x707070, 0x606060 and 0x505050.
			pixels[c] &= 0xf8f8ff;
			int rgb = pixels[c];
			pixels[c+len2] = (rgb - (rgb>>>3)) & 0xf8f8ff;
			pixels[c+len2+len2] = (rgb - (rgb>>>2)) & 0xf8f8ff;
			pixels[c+len2+len2+len2] = (rgb - (rgb>>>2) - (rgb>>>3)) & 0xf8f8ff;
		}
		return true;
	}

	public Texture(Buffer buffer)
	{
		// Fields are read in stream order. blendLevels and extraValues exist only for two or more
		// layers, and a layer count outside 1..4 throws.
		textureId = buffer.readUnsignedShort(-4853);
		translucent = buffer.readUByte((byte) -50) == 1;
		int textures = buffer.readUByte((byte) -50);
		if (textures < 1 || textures > 4) throw new RuntimeException();
		textureIds = new int[textures];
		for (int i = 0; i < textures; i++) textureIds[i] = buffer.readUnsignedShort(-4853);
		if (textures > 1)
		{
			blendLevels = new int[textures-1];
			for (int i = 0; i < textures-1; i++) blendLevels[i] = buffer.readUByte((byte) -50);
		}
		if (textures > 1)
		{
			extraValues = new int[textures-1];
			for (int i = 0; i < textures-1; i++) extraValues[i] = buffer.readUByte((byte) -50);
		}
		tints = new int[textures];
		for (int i = 0; i < textures; i++) tints[i] = buffer.readInt((byte) -89);
		animationType = buffer.readUByte((byte) -50);
		scrollSpeed = buffer.readUByte((byte) -50);
		pixels = null;
	}

	public int textureId;
	public int[] textureIds;
	public int[] blendLevels;
	public int[] extraValues;
	public int[] tints;
	public int animationType;
	public int scrollSpeed;
	public boolean translucent;

	public boolean loaded=false;
	public int[] pixels;
	public static int[] scratchBuffer;

	public static void clearScratchBuffer()
	{
		scratchBuffer = null;
	}
}
