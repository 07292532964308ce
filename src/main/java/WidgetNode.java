/**
 * Holds a static int and a GameString, both unset at start.
 */
public class WidgetNode {
	public static int countD;
	public static GameString menuLabel;
}
