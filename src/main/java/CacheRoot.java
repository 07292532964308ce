/**
 * Holds primaryCache, a LoginCache constructed with 64 when the class loads.
 */
public class CacheRoot {

	public static LoginCache primaryCache = new LoginCache(64);
}
