/**
 * Holds its own shared spareCounter int, separate from the field of the same name in other
 * classes; it starts at 0.
 */
public class TileEntry2 {
	public static int spareCounter;
}
