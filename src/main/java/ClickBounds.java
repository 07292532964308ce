public class ClickBounds {

	public static int clickType;

	/**
	 * Tests one bit of a component's settings word (CachedArchive.getLocationColour); which bit
	 * is not evident from its one caller.
	 */
	public static boolean checkBounds(int settings, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
