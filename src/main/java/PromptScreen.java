public class PromptScreen {
	public static void clearStatics(int guard) {
	}

	public static void drawPrompt(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
