/**
 * Holds one static three-dimensional byte array of tile shapes, null until assigned.
 */
public class ServerScript {
    public static byte[][][] tileShapes;
}
