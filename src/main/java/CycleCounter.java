/**
 * Holds one shared int, pendingResets, and has no logic.
 */
public class CycleCounter {
	public static int pendingResets;
}
