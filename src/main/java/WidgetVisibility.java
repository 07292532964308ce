public class WidgetVisibility {

	public static boolean isHidden(Widget widget, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
