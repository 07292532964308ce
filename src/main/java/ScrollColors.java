/**
 * The thumb colour is 0x5C5040 in hex.
 */
public class ScrollColors {
	/** A scroll bar's thumb: a brown lighter than the bar's background (Player.backgroundColor). */
	public static int thumbColor = 6049856;
}
