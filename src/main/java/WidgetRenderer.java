/**
 * Holds one static untyped Object reference, null until something assigns it.
 */
public class WidgetRenderer {
	public static Object activeSession;
}
