/**
 * Holds one static GameString field, null until something assigns it.
 */
public class ToolTipHolder {
	public static GameString labelM3B;
}
