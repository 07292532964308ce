/**
 * Offers only clearStatics, which takes an int and does nothing.
 */
public class ImageLoader {

	public static void clearStatics(int guard) {
	}
}
