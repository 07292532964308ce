/**
 * Holds one shared static int, pendingCount, which starts at zero until assigned.
 */
public class RetryNode {
	public static int pendingCount;
}
