/**
 * Holds one static int, lastIndexB, explicitly set to zero at class load.
 */
public class IndexState {
    public static int lastIndexB = 0;
}
