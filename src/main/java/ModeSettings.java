/**
 * Holds the static ints loadingTotal, modeWhat and retryDelay; clearStatics resets none of them.
 */
public class ModeSettings {
	public static int loadingTotal;
	public static int modeWhat;
	public static int retryDelay;

	public static void clearStatics(byte guard) {
	}
}
