/**
 * Holds a static int and a GameString built once at class initialization.
 */
public class UpdateCounter {
	public static GameString colorPrefix5 = ActionHandler.createEncodedText("white:", -93);
	public static int updateCount;
}
