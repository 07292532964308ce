public class EdgeColors {
	/** The light top and left edges of a scroll bar's thumb (the dark ones are ShadeColors.defaultColor). */
	public static int edgeColor = 9206884;
}
