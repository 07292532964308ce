/**
 * Holds one shared loaded flag, which stays false until code sets it.
 */
public class ListState {
	public static boolean loaded;
}
