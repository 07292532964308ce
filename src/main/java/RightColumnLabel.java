/**
 * Holds one shared static GameString, text, which stays null until it is assigned.
 */
public class RightColumnLabel {
	public static GameString text;
}
