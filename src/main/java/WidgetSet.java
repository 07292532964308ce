public class WidgetSet {
	public static GameString nameA;
}
