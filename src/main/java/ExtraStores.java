/**
 * Holds one shared CachedArchive reference, null until something assigns it.
 */
public class ExtraStores {

	public static CachedArchive store13;
}
