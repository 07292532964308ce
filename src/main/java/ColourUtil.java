public class ColourUtil {
	/**
	 * Whether a component's settings word takes a dragged component dropped on it: bit 20
	 * (ModelBuilder.findWidgetAt finds the drop target).
	 */
	public static boolean isDropTarget(int settings, int guard) {
		// Example: settings with 1 << 20 (0x100000) set give true; guard is not read.
		return (settings >> 20 & 1) != 0;
	}
}
