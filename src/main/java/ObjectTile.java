/**
 * Holds a single shared static int, spareCounter, which starts at zero.
 */
public class ObjectTile {
	public static int spareCounter;
}
