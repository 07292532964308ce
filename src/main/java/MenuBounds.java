/**
 * Holds the menu box's height, which MenuRenderer.drawAltMenu draws and hit-tests.
 */
public class MenuBounds {
	public static int height;
}
