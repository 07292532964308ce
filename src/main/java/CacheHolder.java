public class CacheHolder {

	public static EntryProvider cacheHandler;
	public static LoginCache definitionCache = new LoginCache(64);
}
