/**
 * Holds the shared redrawTabs flag, which is false until some code sets it.
 */
public class TabState {
	public static boolean redrawTabs;
}
