/**
 * Holds the menu box's left x, where drawAltMenu starts drawing the box.
 */
public class MenuPosition {
	public static int x;
}
