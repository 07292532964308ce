/**
 * The 256 blended colours FrameTimer.blendPalette writes each frame.
 */
public class ColorTable {
	public static int[] colors = new int[256];
}
