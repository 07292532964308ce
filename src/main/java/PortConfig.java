/**
 * Keeps port and flag ints plus a text and a timer reference; clearStatics nulls the text and the
 * timer.
 */
public class PortConfig {
	public static GameString cachedSpriteName = ActionHandler.createEncodedText("cached", -80);
	public static int fallbackPort;
	public static int jsFlag;
	public static TimerTask resampler;

	public static void clearStatics(int guard) {
		cachedSpriteName = null;
		resampler = null;
	}
}
