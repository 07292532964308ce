public class UiState {
	/**
	 * Read only in code not in this file; nothing here sets it.
	 */
	public static boolean menuOpen;

	/**
	 * Adds a name to the ignore list: the right-click menu's option 4 and the name box's value 1.
	 * Nothing happens for a zero name, a full list (it holds 100), a name on it already, a
	 * friend's name or the player's own. Else the name is appended, the tab is redrawn and opcode
	 * 252 tells the server: the name as a long.
	 */
	public static void addIgnore(long nameHash, int guard) {
		if (nameHash == 0L || WindowFocus.ignoreCount >= 100)
			return;
		for (int index = 0; index < WindowFocus.ignoreCount; index++)
			if (RuntimeExceptionWrapper.ignoreList[index] == nameHash)
				return;
		for (int index = 0; index < FileRequest.friendCount; index++)
			if (ArchiveCleaner.friendHashes[index] == nameHash)
				return;
		// The hash is turned back into a formatted name because the own-name check compares
		// against playerName, not a hash.
		if (LabelTable.base37ToName((byte) -54, nameHash).formatName(-98).contentEquals(-126, TimerTask.localPlayer.playerName))
			return;
		// The count grows only after the slot is written, so ignoreList must hold more than 100
		// entries' room.
		RuntimeExceptionWrapper.ignoreList[WindowFocus.ignoreCount++] = nameHash;
		LoginCache.tabDirty = true;
		Network.outBuffer.writeOpcode((byte) -14, 252);
		Network.outBuffer.writeLong(nameHash, (byte) -43);
	}

	/** Lets go of the interface widgetId is in (-1 for none): it is loaded again when next shown. */
	public static void clearPendingWidget(int widgetId, byte guard) {
		// The high 16 bits of a widget id are its interface's id.
		if (widgetId != -1)
			InterfaceLoader.unloadInterface(widgetId >> 16, guard);
	}
}
