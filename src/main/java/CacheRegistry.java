/**
 * Holds cache, a LoginCache constructed with 64 when the class loads.
 */
public class CacheRegistry {

	public static LoginCache cache = new LoginCache(64);
}
