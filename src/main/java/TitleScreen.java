public class TitleScreen {
	public static Font backgroundImage;
	public static int instanceId;

	public static void clearStatics(byte guard) {
		backgroundImage = null;
	}
}
