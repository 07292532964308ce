public class WidgetTree {

	public static Widget getDragArea(Widget widget, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
