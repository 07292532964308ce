public class MenuState {
	public static int defaultOption;
	/** Noise table of the title-screen flames. */
	public static int[] flameNoise;
	public static int itemSelected;
	public static int optionCount;
	public static int spareCounter;

	/** Adds one option to the right-click menu. */
	public static void addMenuOption(int arg1, int opcode, int slot, int guard, int arg2, GameString target, GameString option) {
		throw new UnsupportedOperationException("not written");
	}
}
