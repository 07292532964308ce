/**
 * Holds the menu box's top y, where drawAltMenu starts drawing the box.
 */
public class MenuOffset {
	public static int y;
}
