/**
 * Holds one shared int, angleStep, and has no logic.
 */
public class DragState {
	public static int angleStep;
}
