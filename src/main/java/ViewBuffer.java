/**
 * Holds one static renderer reference, null until something assigns it.
 */
public class ViewBuffer {
	public static AbstractRenderer buffer;
}
