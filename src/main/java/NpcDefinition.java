public class NpcDefinition extends CacheableNode {

	public static int noiseStepZ;

	public int id;
	public int size;
	public int turnRightOnSpotAnimation;
	public int turnLeftAnimation;
	public int turnSpeed;
	public int turnRightAnimation;
	public int standAnimation;
	public int walkAnimation;
	public int turnLeftOnSpotAnimation;
	public int turnAroundAnimation;
	public int headIcon;
	public boolean minimapVisible;
	public boolean active;
	public int[] transformIds;
	/** The npc's model: these models of the model archive joined (Npc.getModel). */
	public int[] modelIds;
	/** The head a dialogue shows (widget model type 2): these models joined; null for none. */
	public int[] headModelIds;
	public int varbitId;
	public int varpId;
	public GameString name;
	/** The menu options 0 to 4 (NpcMenu.addNpcOptions); null where there is none. */
	public GameString[] actions;

	/** The menu opcodes of the player options 0 to 4 (OptionState.playerOptions). */
	public static final int[] PLAYER_OPTION_OPCODES = { 13, 23, 5, 19, 20 };

	/**
	 * Adds the menu options of another player (players index) under the mouse at (localX,
	 * localY): with an item selected its use on the player (30), with a spell that takes players
	 * (target bit 8) the spell on it (37), otherwise the player options the server set (opcode 32),
	 * the first on top; one the server marked (RequestQueues.optionPriority) goes 2000 higher, so
	 * the menu lists it below the others. The local player offers none.
	 */
	public static void addPlayerOptions(Player player, boolean force, int localY, int localX, int index) {
		// The local player gets no options here, whatever is selected.
		if (player == TimerTask.localPlayer)
			return;
		GameString name = player.playerName;
		// Only an itemSelected of exactly 1 counts as holding an item.
		if (MenuBuffer.itemSelected == 1) {
			MenuState.addMenuOption(localX, 30, index, 0, localY, TileMap.concat(new GameString[] { GameCanvas.menuText, name }, (byte) 0), ToolTip.useOption);
		} else if (ItemCache.spellSelected) {
			// A selected spell that cannot target players adds nothing; the player options are not
			// offered in its place.
			if ((ItemDefinition.spellTargetMask & 8) == 8)
				MenuState.addMenuOption(localX, 37, index, 0, localY, TileMap.concat(new GameString[] { GameApplet.activeLabel, name }, (byte) 0), WidgetNode.menuLabel);
		} else {
			// Added from option 4 down to 0, so option 0 is added last.
			for (int option = 4; option >= 0; option--) {
				if (OptionState.playerOptions[option] != null) {
					int opcode = PLAYER_OPTION_OPCODES[option];
					// Same action 2000 higher; OptionTypes keeps the opcode with this offset.
					if (RequestQueues.optionPriority[option])
						opcode += 2000;
					MenuState.addMenuOption(localX, opcode, index, 0, localY, name, OptionState.playerOptions[option]);
				}
			}
		}
	}

	/**
	 * Picks the transform by varbit when one is set, otherwise by varp, as LocDefinition.getMorphed
	 * does. An index that is negative, past the end of transformIds, or pointing at -1 gives null.
	 */
	public NpcDefinition transform(int i) {
		// transformIds must be set, and both callers check it first. A varbit wins over a varp.
		// With neither set, the index stays -1 and null is returned.
		int stateIndex = -1;
		if (varbitId != -1) {
			stateIndex = WindowFocus.readVarBit((byte) 107, varbitId);
		} else if (varpId != -1) {
			stateIndex = ConnectAttempts.clientVarps[varpId];
		}
		if (stateIndex >= 0 && stateIndex < transformIds.length && transformIds[stateIndex] != -1) {
			return ArchiveCleaner.getNpcDefinition(0, transformIds[stateIndex]);
		}
		return null;
	}
}
