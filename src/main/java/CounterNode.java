/**
 * Holds one shared int, pendingCount, and has no logic.
 */
public class CounterNode {
	public static int pendingCount;
}
