/**
 * Holds one shared static int counter, queueCount, zero until assigned.
 */
public class QueueStats {
	public static int queueCount;
}
