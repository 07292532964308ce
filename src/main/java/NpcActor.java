/**
 * Holds only clearStatics, whose body is empty and touches no state.
 */
public class NpcActor {

	public static void clearStatics(int guard) {
	}
}
