/**
 * Holds one public static GameString, highlightText, null until something assigns it.
 */
public class BlinkText {
	public static GameString highlightText;
}
