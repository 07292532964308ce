/**
 * Its clearStatics ignores its flag and clears nothing, as nothing is held.
 */
public class Animation {

	public static void clearStatics(boolean flag) {
	}
}
