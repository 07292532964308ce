public class OptionState {
	/** Base level of each of the 25 skills, from its experience (packet 118). */
	public static int delayTicks;
	/** Player right-click options 1 to 5 (packet), index slot - 1. */
	public static GameString[] playerOptions = new GameString[5];
	public static int statusValue;
}
