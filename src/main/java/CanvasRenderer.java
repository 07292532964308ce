public class CanvasRenderer {

	public static boolean active;
}
