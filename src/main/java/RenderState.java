/**
 * Shares two static ints, renderCount and selectedItemId, both zero until assigned.
 */
public class RenderState {
	public static int renderCount;
	public static int selectedItemId;
}
