/**
 * Index i of optionPriority belongs to option slot i + 1.
 */
public class RequestQueues {
	// One flag per player menu option slot (slots 1 to 5).
	public static boolean[] optionPriority = new boolean[5];
}
