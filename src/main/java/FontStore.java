public class FontStore {

	public static Font regularFont;
}
