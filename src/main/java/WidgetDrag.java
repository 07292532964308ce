/**
 * Holds two static ints, both zero until something changes them.
 */
public class WidgetDrag {
	public static int action8Count;
	public static int deferredY;
}
