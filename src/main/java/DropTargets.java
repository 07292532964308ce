public class DropTargets {
	public static Widget findDropTarget(Widget dragged, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
