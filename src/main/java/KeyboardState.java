/**
 * Holds two shared static fields, a GameString and an int, with no logic.
 */
public class KeyboardState {
	public static GameString colorPrefix8Alt;
	public static int keyChar;
}
