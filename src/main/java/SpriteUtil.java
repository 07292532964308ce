public class SpriteUtil {

	/**
	 * Clears the whole 2D drawing target to 0 (black), as a freshly made frame buffer is, before
	 * anything is drawn into it.
	 */
	public static void flushBuffers() {
		// This clears the whole width times height of the target, not just the clip area.
		int count = Rasterizer2D.pixelsWidth * Raster.height;
		for (int i = 0; i < count; i++)
			Rasterizer2D.pixels[i] = 0;
	}
}
