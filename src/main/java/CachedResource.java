/**
 * A floor overlay definition (ConnectAttempts.loadMapData: group 4 of the config archive), as
 * IntLookupTable.buildLandscape reads it. Its colour is transparentColour (0xff00ff draws no
 * overlay), the optional second colour secondaryId (-1 for none) and the texture textureId (-1
 * for none). After setFlags hueA/satA/lightA and hueB/satB/lightB hold the colours as lightness,
 * saturation and hue (0 to 255 each), in the order ImageFactory.packColor takes them.
 *
 * File: opcodes until 0. 1: colour (u24 RGB); 2: texture (u8); 3: the overlay does not hide the
 * floor edge below it (visible false); 4: second colour (u24 RGB).
 */
public class CachedResource extends CacheableNode {
	public int hueA;
	public int satA;
	public int lightA;
	public int hueB;
	public int satB;
	public int lightB;
	public int textureId = -1;
	public int secondaryId = -1;
	public int transparentColour;
	public boolean visible = true;

	public void decode(Buffer buffer, byte guard, int id) {
		while (true) {
			int opcode = buffer.readUByte((byte) -50);
			if (opcode == 0)
				return;
			if (opcode == 1)
				transparentColour = buffer.readMedium(true);
			else if (opcode == 2)
				textureId = buffer.readUByte((byte) -50);
			else if (opcode == 3)
				visible = false;
			else if (opcode == 4)
				secondaryId = buffer.readMedium(true);
		}
	}

	public void setFlags(int flags) {
		// Without a second colour (-1) the B fields keep their old values.
		if (secondaryId != -1) {
			int[] hsl = toHsl(secondaryId);
			lightB = hsl[0];
			satB = hsl[1];
			hueB = hsl[2];
		}
		int[] hsl = toHsl(transparentColour);
		lightA = hsl[0];
		satA = hsl[1];
		hueA = hsl[2];
	}

	/** Hue, saturation and lightness of an RGB colour, each scaled to 0..255. */
	public static int[] toHsl(int rgb) {
		// Channels are divided by 256, so 255 gives 0.996; pure red 0xff0000 yields hue 0,
		// saturation 255 (capped from 256) and lightness 127.
		double red = (rgb >> 16 & 0xff) / 256.0;
		double green = (rgb >> 8 & 0xff) / 256.0;
		double blue = (rgb & 0xff) / 256.0;
		double min = Math.min(red, Math.min(green, blue));
		double max = Math.max(red, Math.max(green, blue));
		double lightness = (min + max) / 2;
		double hue = 0;
		double saturation = 0;
		if (min != max) {
			// The denominator changes at lightness 0.5 so saturation stays within 0..1.
			saturation = lightness < 0.5 ? (max - min) / (max + min) : (max - min) / (2 - max - min);
			if (red == max)
				hue = (green - blue) / (max - min);
			else if (green == max)
				hue = 2 + (blue - red) / (max - min);
			else
				hue = 4 + (red - green) / (max - min);
		}
		// A negative hue wraps into 0..255 by the mask: -1 sixth gives -42 & 0xff = 214.
		return new int[] { (int) (hue / 6 * 256) & 0xff, Math.min(255, (int) (saturation * 256)), (int) (lightness * 256) };
	}
}
