public class WidgetVisibility {

	/** Whether the widget is hidden (set by the server, opcode 79). */
	public static boolean isHidden(Widget widget, byte guard) {
		return widget.hidden;
	}
}
