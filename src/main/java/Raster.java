/**
 * Holds the target height Rasterizer2D.setTarget stores, the bottom bound of the clip.
 */
public class Raster {
    public static int height;
}
