public class NpcMenu {
	public static int addCount;
	/** The menu opcodes of a creature's options 0 to 4. */
	public static final int[] OPTION_OPCODES = { 53, 57, 33, 8, 26 };

	/**
	 * Adds the menu options of an npc (definition, npc index) under the mouse at (localX, localY):
	 * with an item selected its use on the npc (49), with a spell that takes npcs (target bit 2)
	 * the spell on it (6), otherwise its options (creature options 0 to 4, the first on top) and
	 * examine (1004). A transforming npc offers the options of its current form, none when it has
	 * none; an inactive one offers nothing.
	 */
	public static void addNpcOptions(int localX, int localY, int guard, NpcDefinition definition, int index) {
		// Counted on every call, before the npc is checked.
		addCount++;
		// From here on the current form is used, for the name and the options too.
		if (definition.transformIds != null)
			definition = definition.transform(0);
		if (definition == null || !definition.active)
			return;
		GameString name = definition.name;
		if (MenuBuffer.itemSelected == 1) {
			MenuState.addMenuOption(localX, 49, index, guard, localY, TileMap.concat(new GameString[] { GameCanvas.menuText, name }, (byte) 0), ToolTip.useOption);
		} else if (ItemCache.spellSelected) {
			// Without target bit 2, a selected spell adds nothing, not even examine.
			if ((ItemDefinition.spellTargetMask & 2) == 2)
				MenuState.addMenuOption(localX, 6, index, guard, localY, TileMap.concat(new GameString[] { GameApplet.activeLabel, name }, (byte) 0), WidgetNode.menuLabel);
		} else {
			// Added from option 4 down to 0, and examine is added after all of them.
			for (int option = 4; option >= 0; option--) {
				if (definition.actions[option] != null)
					MenuState.addMenuOption(localX, OPTION_OPCODES[option], index, guard, localY, name, definition.actions[option]);
			}
			MenuState.addMenuOption(localX, 1004, index, guard, localY, name, TextNode.examineOption);
		}
	}
}
