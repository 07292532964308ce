/**
 * Holds one shared text value as a static GameString, null until set.
 */
public class MiddleColumnLabel {
	public static GameString text;
}
