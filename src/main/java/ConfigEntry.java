/**
 * A CacheableNode that carries an int array of values, plus two shared ints, offsetX and
 * spriteWidth.
 */
public class ConfigEntry extends CacheableNode {
	public static int offsetX;
	public static int spriteWidth;
	public int[] values;
}
