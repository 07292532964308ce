public class MenuUtil {
	public static GameString itemNamePrefix;

	/**
	 * The option list as shown while the option filter is on: a copy without the options that
	 * have no text (an empty option is null in it); null for none.
	 */
	public static GameString[] transformOptions(GameString[] options, byte guard) {
		if (options == null)
			return null;
		// Same length and indices as options, so each shown option keeps its slot.
		GameString[] shown = new GameString[options.length];
		for (int index = 0; index < options.length; index++) {
			if (options[index] != null && options[index].length > 0)
				shown[index] = options[index];
		}
		return shown;
	}
}
