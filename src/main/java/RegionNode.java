/**
 * Offers a static clearStatics taking an int, whose body does nothing at all.
 */
public class RegionNode {
	public static void clearStatics(int guard) {
	}
}
