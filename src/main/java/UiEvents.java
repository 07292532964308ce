public class UiEvents {
	public static boolean dragActive;

	/**
	 * Draws the open right-click menu into the current target, at MenuPosition.x, MenuOffset.y in
	 * its area's coordinates: a dark box with the title bar, then the options from the bottom row
	 * up, 15 pixels apart, the row under the mouse in color (the rows are the ones the menu's
	 * click test uses).
	 */
	public static void drawMenu(int color) {
		int x = MenuPosition.x;
		int y = MenuOffset.y;
		int width = MenuBox.width;
		int height = MenuBounds.height;
		int mouseX = ArgParser.mouseX - menuAreaX();
		int mouseY = MouseState.mouseY - menuAreaY();
		Rasterizer2D.fillRect(x, y, width, height, 0x303030);
		Rasterizer2D.fillRect(x + 1, y + 1, width - 2, 16, 0);
		Rasterizer2D.drawRect(x + 1, y + 18, width - 2, height - 19, 0);
		ChatFontNode.boldFont.drawLeft(MenuData.titleText, x + 3, y + 14, 0xc0c0c0, -1);
		for (int index = 0; index < MenuState.optionCount; index++) {
			int rowY = y + 31 + 15 * (MenuState.optionCount - 1 - index);
			int textColor = 0xffffff;
			if (mouseX > x && mouseX < x + width && mouseY > rowY - 13 && mouseY < rowY + 3)
				textColor = color;
			ChatFontNode.boldFont.drawLeft(ConfigOptions.optionTexts[index], x + 3, rowY, textColor, 0);
		}
	}

	/** Left edge of the open menu's area on the canvas (ToolTip.area 0 view, 1 side, 2 chat). */
	public static int menuAreaX() {
		if (ToolTip.area == 1)
			return 553;
		if (ToolTip.area == 2)
			return 17;
		return ConfigOptions.selectedIndex != -1 ? 0 : 4;
	}

	/** Top edge of the open menu's area on the canvas. */
	public static int menuAreaY() {
		if (ToolTip.area == 1)
			return 205;
		if (ToolTip.area == 2)
			return 357;
		return ConfigOptions.selectedIndex != -1 ? 0 : 4;
	}

	public static void runWidgetScript(int guard, Widget widget, Object script, Widget target, int x, int y, int extra) {
		throw new UnsupportedOperationException("not written");
	}
}
