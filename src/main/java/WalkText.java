/**
 * Holds one static GameString field, null until something assigns it.
 */
public class WalkText {
	public static GameString walkTarget;
}
