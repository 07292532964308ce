/**
 * Holds queuedCount, one public static int that starts at zero.
 */
public class QueueEntry {
	public static int queuedCount;
}
