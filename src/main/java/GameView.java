public class GameView {

	public static void clearStatics(byte guard) {
	}

	public static void drawPrompt2(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
