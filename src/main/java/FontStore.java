public class FontStore {

	public static int displayMode;
	public static Font regularFont;
}
