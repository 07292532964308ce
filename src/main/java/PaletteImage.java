/**
 * Offers a static clearStatics method whose body does nothing.
 */
public class PaletteImage {
	public static void clearStatics() {
	}
}
