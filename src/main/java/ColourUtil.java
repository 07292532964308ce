public class ColourUtil {
	public static boolean isOpaque(int settings, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
