/**
 * A static holder for a boolean array, loadedFlags, which is null until assigned.
 */
public class NodeQueue {
    public static boolean[] loadedFlags;
}
