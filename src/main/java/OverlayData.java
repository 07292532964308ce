/**
 * Holds overlayIds, a static three-level byte array that starts null.
 */
public class OverlayData {
	public static byte[][][] overlayIds;
}
