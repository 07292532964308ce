/**
 * Holds one static int, selectedWidget, which starts at zero.
 */
public class IgnoreList {
	public static int selectedWidget;
}
