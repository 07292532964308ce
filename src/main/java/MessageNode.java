public class MessageNode {
	/**
	 * Holds one shared wait message text, null until some code assigns it.
	 */
	public static GameString waitMessage;
}
