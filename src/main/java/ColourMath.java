public class ColourMath {
	/**
	 * The 3D palette index of an HSL colour (bits 7-15 hue and saturation, bits 0-6 lightness)
	 * lit by light out of 128, the lightness clamped to 2..126. A negative colour has no HSL
	 * value (-1 textured, -2 hidden): -1 gives the clamped light alone, -2 is passed through.
	 */
	public static int paletteIndex(int light, int guard, int colour) {
		if (colour == -2)
			return colour;
		if (colour == -1) {
			if (light < 2)
				light = 2;
			else if (light > 126)
				light = 126;
			return light;
		}
		// Example: colour 1000 (lightness 104) at light 64 gives 104 * 64 >> 7 = 52, so 896 + 52 =
		// 948. Bits above 15 are dropped.
		int lightness = (colour & 0x7f) * light >> 7;
		if (lightness < 2)
			lightness = 2;
		else if (lightness > 126)
			lightness = 126;
		return (colour & 0xff80) + lightness;
	}
}
