public class MenuRenderer {

	/**
	 * The second menu layout (MenuConfig.menuLayout 1): the same box and rows as
	 * UiEvents.drawMenu, drawn half transparent over the area, the row under the mouse on a
	 * lighter bar.
	 */
	public static void drawAltMenu(int guard) {
		int x = MenuPosition.x;
		int y = MenuOffset.y;
		int width = MenuBox.width;
		int height = MenuBounds.height;
		// Mouse made relative to the menu area, the space x and y are in.
		int mouseX = ArgParser.mouseX - UiEvents.menuAreaX();
		int mouseY = MouseState.mouseY - UiEvents.menuAreaY();
		Rasterizer2D.fillRectAlpha(x, y, width, height, 0, 128);
		Rasterizer2D.drawRect(x, y, width, height, 0xc0c0c0);
		ChatFontNode.boldFont.drawLeft(MenuData.titleText, x + 3, y + 14, 0xc0c0c0, 0);
		for (int index = 0; index < MenuState.optionCount; index++) {
			// Index 0 is the bottom row: with 3 options index 2 sits at y + 31 and index 0 at y +
			// 61.
			int rowY = y + 31 + 15 * (MenuState.optionCount - 1 - index);
			if (mouseX > x && mouseX < x + width && mouseY > rowY - 13 && mouseY < rowY + 3)
				Rasterizer2D.fillRectAlpha(x + 2, rowY - 12, width - 4, 15, 0xffffff, 64);
			ChatFontNode.boldFont.drawLeft(ConfigOptions.optionTexts[index], x + 3, rowY, 0xffffff, 0);
		}
	}
}
