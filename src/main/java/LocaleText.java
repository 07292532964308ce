/**
 * Keeps one static text, which its clearStatics method sets back to null.
 */
public class LocaleText {
	public static GameString germanText;

	public static void clearStatics(byte guard) {
		germanText = null;
	}
}
