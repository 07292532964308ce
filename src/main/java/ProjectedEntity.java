public class ProjectedEntity {
	// Screen x of the last projected point; -1 when it is off screen.
	public static int projectedX;
}
