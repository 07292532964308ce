public class InterfaceLoader {
	public static int lookTileX;

	/**
	 * An interface closed: its components and its archive group are let go (ClickTracker
	 * .clearCachedEntry keeps item containers). An id of -1 is no interface.
	 */
	public static void unloadInterface(int groupId, byte guard) {
		ClickTracker.clearCachedEntry(true, groupId);
	}
}
