/**
 * Holds two shared CachedArchive references, store4 and store9, each null until assigned.
 */
public class StoreRefs {
	public static CachedArchive store4;
	public static CachedArchive store9;
}
