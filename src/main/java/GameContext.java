/**
 * Holds a shared Buffer of 5000 bytes, created when the class loads.
 */
public class GameContext {
	public static Buffer loginBuffer = new Buffer(5000);
}
