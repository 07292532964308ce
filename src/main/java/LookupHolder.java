/**
 * Holds one shared LoginCache, built with a size of 64 at class load.
 */
public class LookupHolder {
	public static LoginCache lookup = new LoginCache(64);
}
