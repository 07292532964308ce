/**
 * Holds one shared text value, logoutCommand, and has no logic.
 */
public class CommandTable {
	public static GameString logoutCommand;
}
