/**
 * Holds minPlane, a single static int starting at zero.
 */
public class PlaneBounds {
	public static int minPlane;
}
