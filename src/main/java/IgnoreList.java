public class IgnoreList {
	public static GameString inputText;
	public static int selectedWidget;
}
