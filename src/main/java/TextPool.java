/**
 * Holds label18B, a shared GameString that is null until some code assigns it.
 */
public class TextPool {
	public static GameString label18B;
}
