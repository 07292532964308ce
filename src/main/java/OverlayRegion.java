public class OverlayRegion {
	public static Sprite overlayTarget;
}
