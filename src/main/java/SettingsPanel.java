public class SettingsPanel {
	public static boolean needsRedraw;
}
