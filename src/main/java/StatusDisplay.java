public class StatusDisplay {
	public static GameString altModePrefix;
	public static Font statusWidget;
}
