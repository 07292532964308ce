/**
 * Holds one shared LoginCache, modelCache, built with the argument 64 at class load.
 */
public class SceneCaches {
	public static LoginCache modelCache = new LoginCache(64);
}
