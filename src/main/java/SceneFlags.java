/**
 * Holds one shared static boolean, sceneLoaded, which is false until it is set.
 */
public class SceneFlags {
	public static boolean sceneLoaded;
}
