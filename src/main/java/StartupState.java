/**
 * Holds the shared initialized flag, which starts false until some code sets it.
 */
public class StartupState {
	public static boolean initialized;
}
