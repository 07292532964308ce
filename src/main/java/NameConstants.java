/**
 * Holds one static GameString, emptyName, which is created when the class loads.
 */
public class NameConstants {
	public static GameString emptyName = ActionHandler.createEncodedText("", -80);
}
