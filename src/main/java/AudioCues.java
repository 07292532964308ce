/**
 * Holds one public static GameString, tradeRequestText, null until something assigns it.
 */
public class AudioCues {
	public static GameString tradeRequestText;
}
