public class OverlayNode {
	// -1: no full-screen overlay interface (compared with -1 before drawing).
	public static int secondaryOverlay = -1;
}
