/**
 * Holds one static GameString field, null until something assigns it.
 */
public class YellowStateLabel {
	public static GameString text;
}
