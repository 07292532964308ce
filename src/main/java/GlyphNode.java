/**
 * Offers only clearStatics, which takes a byte and does nothing.
 */
public class GlyphNode {

	public static void clearStatics(byte guard) {
	}
}
