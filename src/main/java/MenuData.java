/**
 * Holds a shared LoginCache of 64 and the title drawAltMenu writes atop the menu.
 */
public class MenuData {
	public static LoginCache cache = new LoginCache(64);
	public static GameString titleText;
}
