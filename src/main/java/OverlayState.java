public class OverlayState {
	public static int tooltipHoverTime;
	// -1: no sidebar overlay interface open.
	public static int sideOverlayId = -1;
}
