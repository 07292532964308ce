public class OptionState {
	/** Player right-click options 1 to 5 (packet), index slot - 1. */
	public static GameString[] playerOptions = new GameString[5];
	public static int statusValue;
}
