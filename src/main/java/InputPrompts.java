public class InputPrompts {
	public static GameString namePrompt;

	public static void updateScreen(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
