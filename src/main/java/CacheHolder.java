/**
 * Holds definitionCache, a LoginCache constructed with 64 when the class loads.
 */
public class CacheHolder {

	public static LoginCache definitionCache = new LoginCache(64);
}
