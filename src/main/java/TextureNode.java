/**
 * Provides a parameterless clearStatics whose body is empty, so it resets nothing.
 */
public class TextureNode {

	public static void clearStatics() {
	}
}
