/**
 * Creates a shared queue when the class loads; clearStatics sets it back to null.
 */
public class CursorSetExtra {
	public static LinkedQueue reflectionQueue = new LinkedQueue();

	public static void clearStatics(boolean flag) {
		reflectionQueue = null;
	}

}
