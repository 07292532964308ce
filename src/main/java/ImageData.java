/**
 * A sprite whose palette indices have been turned into RGB pixels (ImageFactory.buildImage).
 */
public class ImageData {
	public int width;
	public int height;
	public int frameWidth;
	public int cropX;
	public int cropY;
	public int cropZ;
	public int[] pixels;
}
