public class MouseState {
	public static GameString label16C;
	/** Mouse y of this tick (LinkedQueue.saveState). */
	public static int mouseY;
	public static boolean optionFilterEnabled;
	public static GameString promptText;

	public static void clearStatics(int guard) {
		label16C = null;
		promptText = null;
	}
}
