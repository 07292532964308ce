/**
 * Holds spareCounter, a shared int that starts at 0 until some code changes it.
 */
public class Tile2 {
	public static int spareCounter;
}
