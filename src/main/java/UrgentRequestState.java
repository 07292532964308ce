/**
 * Holds one static int counter, zero until something changes it.
 */
public class UrgentRequestState {
	public static int pendingCount;
}
