/**
 * Holds one shared Sprite reference, which is null until some code assigns it.
 */
public class SpriteSet1 {
	public static Sprite sprite;
}
