/**
 * Contains only clearStatics, a static method that takes an int and does nothing.
 */
public class QueueNode {
	public static void clearStatics(int guard) {
	}
}
