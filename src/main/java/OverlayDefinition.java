public class OverlayDefinition {
	/** Corner height of each tile of the region, by plane, x and y (LabelTable.allocateRegionArrays). */
	public static int[][][] heights;
}
