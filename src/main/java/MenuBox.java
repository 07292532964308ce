/**
 * Holds the menu box's width, which MenuRenderer.drawAltMenu draws and hit-tests.
 */
public class MenuBox {
	public static int width;
}
