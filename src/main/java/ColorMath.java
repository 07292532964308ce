/**
 * Its clearStatics body is empty, so a call to it changes nothing.
 */
public class ColorMath {
	public static void clearStatics(int guard) {
	}
}
