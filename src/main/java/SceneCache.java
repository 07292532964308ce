/**
 * Holds one shared LoginCache, built with the argument 64 when the class loads.
 */
public class SceneCache {
	public static LoginCache cache = new LoginCache(64);
}
