public class InputPrompts {
	public static GameString namePrompt;

	/**
	 * Draws the open right-click menu over the chat box (its area 2), in the layout the menu
	 * uses, as the side panel's draw does for area 1. color is the highlighted option's colour.
	 */
	public static void updateScreen(int guard) {
		// The test fails only for menuLayout 1, which uses the alternative menu.
		if (~MenuConfig.menuLayout != -2) {
			UiEvents.drawMenu(guard);
		} else {
			MenuRenderer.drawAltMenu(-1);
		}
	}
}
