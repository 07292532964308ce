public class LruCache {
	public static boolean listUpdated;
}
