public class ScrollColors {
	public static int thumbColor;
}
