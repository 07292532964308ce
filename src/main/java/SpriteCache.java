/**
 * Holds one static archive reference, null until assigned.
 */
public class SpriteCache {
	public static Archive archive;
}
