/**
 * Holds one shared vertical margin value in a static int field.
 */
public class LayoutBox {
	public static int marginY;
}
