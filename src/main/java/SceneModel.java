/**
 * Holds one shared static boolean, needsRedraw, which is false until it is set.
 */
public class SceneModel {
	public static boolean needsRedraw;
}
