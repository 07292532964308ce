public class Fonts {
	public static Font menuFont;
}
