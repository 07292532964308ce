public class UiEvents {
	public static boolean dragActive;

	public static void drawMenu(int color) {
		throw new UnsupportedOperationException("not written");
	}

	public static void runWidgetScript(int guard, Widget widget, Object script, Widget target, int x, int y, int extra) {
		throw new UnsupportedOperationException("not written");
	}
}
