/**
 * Holds one static int counter, zero until something changes it.
 */
public class UpdateCounters {
	public static int deferredCount;
}
