/**
 * Holds one shared Object instance, lock, which is created when the class loads.
 */
public class SavedState {
	public static Object lock = new Object();
}
