/**
 * Holds dragStartY, one shared int that starts at zero.
 */
public class CacheNode {
    public static int dragStartY;
}
