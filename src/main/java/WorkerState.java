/**
 * Holds one static int counter, zero until something changes it.
 */
public class WorkerState {
	public static int idleTicks;
}
