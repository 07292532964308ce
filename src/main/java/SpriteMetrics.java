/**
 * Holds a single shared int, maxWidth, which stays 0 until some code assigns it.
 */
public class SpriteMetrics {
	public static int maxWidth;
}
