/**
 * Holds one shared horizontal margin value in a static int field.
 */
public class LayoutNode {
	public static int marginX;
}
