public class AppearanceDefaults {
	/** The look a model widget of type 5 shows unposed: the local player's (Player.decodeAppearance). */
	public static ScrollBar defaultAppearance;
}
