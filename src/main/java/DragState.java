public class DragState {
	public static int angleStep;
	public static int dragOriginY;
}
