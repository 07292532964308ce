/**
 * Holds one shared LoginCache, built with the argument 64 when the class loads.
 */
public class ResourceHolder {
	public static LoginCache loginCache = new LoginCache(64);
}
