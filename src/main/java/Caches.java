/**
 * Holds modelCache, a LoginCache constructed with 64 when the class loads.
 */
public class Caches {

	public static LoginCache modelCache = new LoginCache(64);
}
