/**
 * Holds one public static GameString, rightLabel, null until something assigns it.
 */
public class ButtonLabels {
	public static GameString rightLabel;
}
