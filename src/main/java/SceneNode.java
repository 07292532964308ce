/**
 * Holds a shared CacheFile reference that clearStatics sets back to null again.
 */
public class SceneNode {
	public static CacheFile masterCacheFile;

	public static void clearStatics(int guard) {
		masterCacheFile = null;
	}
}
