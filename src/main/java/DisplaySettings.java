public class DisplaySettings {
	/** The area a dragged widget belongs to: 0 game view, 1 side panel, 2 chat box. */
	public static int dragArea;
	public static boolean lowDetail;
}
