/**
 * Holds only a static clearStatics method, and its body is empty.
 */
public class ObjectNode {

	public static void clearStatics(boolean flag) {
	}
}
