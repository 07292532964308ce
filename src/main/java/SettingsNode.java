public class SettingsNode {
	public static int eventSetting;
}
