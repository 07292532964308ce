/**
 * Selects the menu layout; value 1 means MenuRenderer.drawAltMenu's half-transparent menu.
 */
public class MenuConfig {
	public static int menuLayout;
}
