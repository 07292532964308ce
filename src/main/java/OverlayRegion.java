/**
 * Holds one static Sprite reference, rightFlameBackground, which is null until set.
 */
public class OverlayRegion {
	public static Sprite rightFlameBackground;
}
