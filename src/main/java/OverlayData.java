public class OverlayData {
	public static byte[][][] overlayShapes;
}
