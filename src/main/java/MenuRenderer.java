public class MenuRenderer {

	public static void drawAltMenu(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
