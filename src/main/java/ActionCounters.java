/**
 * Holds action1Count, a single static int that the whole client shares.
 */
public class ActionCounters {
	public static int action1Count;
}
