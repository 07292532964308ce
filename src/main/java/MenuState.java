public class MenuState {
	/** Noise table of the title-screen flames. */
	public static int[] flameNoise;
	public static int optionCount;
	public static int spareCounter;
	public static int addCount;

	/**
	 * Adds one option to the right-click menu, the last added on top (the left click's). The
	 * option shows as option, a space and target (option alone without a target); DMA reads its
	 * opcode, slot, arg1 and arg2. arg2 (MenuLookup.optionIds) holds the interface component
	 * of an interface option and the x of a tile, arg1 (Widget.arg1Table) the component's slot
	 * or child and the y of a tile; ItemCache.menuTargets keeps the target.
	 */
	public static void addMenuOption(int arg2, int opcode, int slot, int guard, int arg1, GameString target, GameString option) {
		addCount++;
		// addCount counts every call, including those past the 500 slots.
		if (optionCount >= 500)
			return;
		// An empty target counts as none, so no space is appended.
		if (target != null && target.length > 0)
			ConfigOptions.optionTexts[optionCount] = TileMap.concat(new GameString[] { option, ClickTracker.spaceText, target }, (byte) 0);
		else
			ConfigOptions.optionTexts[optionCount] = TileMap.concat(new GameString[] { option }, (byte) 0);
		ItemCache.menuTargets[optionCount] = target;
		OptionTypes.optionTypes[optionCount] = opcode;
		MenuLookup.optionIds[optionCount] = arg2;
		Widget.arg1Table[optionCount] = arg1;
		PortSelector.slotTable[optionCount] = slot;
		// Raised last, after every table holds this option's entry.
		optionCount++;
	}
}
