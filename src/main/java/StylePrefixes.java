public class StylePrefixes {
	public static GameString colorPrefix4;
	public static GameString colorPrefix4Alt;
	public static GameString colorPrefix9;
	public static GameString colorPrefix9Alt;
}
