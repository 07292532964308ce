public class AppearanceDefaults {
	public static ScrollBar defaultAppearance;
}
