/**
 * Holds one shared click count and has no logic.
 */
public class ClickCounter {

	public static int clickCount;
}
