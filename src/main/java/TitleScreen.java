/**
 * Holds a static int; clearStatics has an empty body and changes nothing.
 */
public class TitleScreen {
	public static int instanceId;

	public static void clearStatics(byte guard) {
	}
}
