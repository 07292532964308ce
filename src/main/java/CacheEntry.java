public class CacheEntry {

	public static GameString leftLabel;
}
