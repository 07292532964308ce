public class LanguageSettings {

	public static void clearStatics(int guard) {
	}

	/**
	 * Draws a message box over the game view: the first text (may be null) and the second, as in
	 * map loading (state 25) and connection lost (state 40).
	 */
	public static void drawLogin(GameString first, GameString second, boolean flag, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	/** Switches the client's texts to the language given (called for German). */
	public static void setLanguage(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
