public class StatusDisplay {
	public static GameString altModePrefix;
	public static GameString inputLabel;
	public static Font statusWidget;
}
