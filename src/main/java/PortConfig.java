public class PortConfig {
	public static GameString cachedSpriteName;
	public static int fallbackPort;
	public static int jsFlag;
	public static TimerTask resampler;

	public static void clearStatics(int guard) {
		cachedSpriteName = null;
		resampler = null;
	}
}
