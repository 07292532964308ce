/**
 * Holds shared login state (screen state, handshake step, wait ticks and wait title); clearStatics
 * drops only the title.
 */
public class LoginScreen {
	public static int screenState;
	/** Step of ObjectDefinition.processLoginHandshake (0 connect ... 10 game). */
	public static int stage;
	public static int waitTicks;
	public static GameString waitTitle;

	public static void clearStatics() {
		waitTitle = null;
	}
}
