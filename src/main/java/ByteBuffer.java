public class ByteBuffer {

	/** Whether every child of the widget is there, so that its button may be sent. */
	public static boolean isReady(Widget widget, int guard) {
		if (widget.children == null)
			return false;
		for (int index = 0; index < widget.children.length; index++) {
			if (widget.children[index] == null)
				return false;
		}
		return true;
	}
}
