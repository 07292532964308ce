/**
 * Provides a parameterless clearStatics whose body is empty, so calling it changes nothing.
 */
public class TaskThread {

	public static void clearStatics() {
	}
}
