/**
 * Holds one static loaded flag, which starts false as Java's default.
 */
public class LoadFlags {
	public static boolean loaded;
}
