/**
 * Holds a language id and two loading counters; its clearStatics does nothing.
 */
public class LoginState {
	public static int languageId;
	public static int loadingMode;
	public static int loadingTotal;

	public static void clearStatics(int guard) {
	}
}
