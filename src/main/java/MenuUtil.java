public class MenuUtil {
	public static GameString itemNamePrefix;

	/** The option list as shown while the option filter is on. */
	public static GameString[] transformOptions(GameString[] options, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
