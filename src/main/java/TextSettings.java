/**
 * Holds activeText, a shared GameString; clearStatics ignores its guard argument and sets the
 * field back to null.
 */
public class TextSettings {
	public static GameString activeText;

	public static void clearStatics(int guard) {
		activeText = null;
	}
}
