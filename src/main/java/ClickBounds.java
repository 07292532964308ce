public class ClickBounds {

	public static int clickType;
}
