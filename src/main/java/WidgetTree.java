public class WidgetTree {

	/**
	 * The widget a dragged widget stays inside: its parent in the same interface; null for a
	 * widget at the top of its interface.
	 */
	public static Widget getDragArea(Widget widget, int guard) {
		// A parentId of -1 marks the top of an interface.
		if (widget.parentId == -1)
			return null;
		// The interface comes from the widget's own id; only parentId's low 16 bits pick the
		// component.
		return SubTable.entries[widget.id >>> 16][widget.parentId & 0xffff];
	}
}
