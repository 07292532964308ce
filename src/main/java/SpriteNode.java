/**
 * Provides clearStatics, which takes a guard value, does nothing with it and changes no state.
 */
public class SpriteNode {

	public static void clearStatics(int guard) {
	}
}
