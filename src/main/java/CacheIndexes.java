/**
 * Holds sixteen CacheFile slots, all null at start; clearStatics does nothing.
 */
public class CacheIndexes {

	public static void clearStatics(int guard) {
	}
	public static CacheFile[] cacheFiles = new CacheFile[16];
}
