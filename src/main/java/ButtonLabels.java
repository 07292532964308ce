public class ButtonLabels {
	public static GameString activeLabel;
	public static GameString label;
	public static GameString rightLabel;
}
