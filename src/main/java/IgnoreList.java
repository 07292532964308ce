public class IgnoreList {
	public static GameString filterText;
	public static GameString inputText;
	public static GameString resultText;
	public static int selectedWidget;
}
