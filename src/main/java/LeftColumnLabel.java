/**
 * Holds one shared text value as a static GameString, null until set.
 */
public class LeftColumnLabel {
	public static GameString text;
}
