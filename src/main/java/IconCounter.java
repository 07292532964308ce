/**
 * Holds one static int, iconCount, which starts at zero.
 */
public class IconCounter {
	public static int iconCount;
}
