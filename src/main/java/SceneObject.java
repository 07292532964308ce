public class SceneObject {
	public static int arrowOffsetY;
}
