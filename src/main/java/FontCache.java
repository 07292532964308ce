public class FontCache {

	public static Archive archive;

	public static void resetCaches(int i) {
		throw new UnsupportedOperationException("not written");
	}
}
