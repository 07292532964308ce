/**
 * Holds the static disconnectRequested flag and focusPacketCount, which start as false and zero.
 */
public class InputQueue {
	public static boolean disconnectRequested;
	public static int focusPacketCount;
}
