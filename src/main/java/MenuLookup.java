public class MenuLookup {
	/** Per menu option: the second argument (a packed interface id for interface options). */
	public static int[] optionIds = new int[500];

	/** The interface component of packedId (interface << 16 | child), loading the interface if needed. */
	public static Widget findOption(int guard, int packedId) {
		int group = packedId >> 16;
		int child = packedId & 0xffff;
		if (SubTable.entries[group] == null || SubTable.entries[group][child] == null) {
			if (!SubValidator.validate(0, group))
				return null;
		}
		return SubTable.entries[group][child];
	}

	/** Draws the minimap marks of the locs on tile (x, y) of plane with the two colours given. */
	public static void placeObject(int colourA, int y, int x, int guard, int colourB, int plane) {
		throw new UnsupportedOperationException("not written");
	}
}
