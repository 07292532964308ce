/**
 * Holds one static int offset, zero until something changes it.
 */
public class ViewConfig {
	public static int hintArrowOffsetX;
}
