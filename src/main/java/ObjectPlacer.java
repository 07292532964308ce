/**
 * Holds one shared static int, counter, which starts at zero.
 */
public class ObjectPlacer {
	public static int counter;
}
