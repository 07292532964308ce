public class ClickBounds {

	public static int clickType;

	/**
	 * Whether a component's settings word (CachedArchive.getWidgetSettings) lets it be dragged:
	 * bit 17. An item container's items then start a drag on a press (ChannelMixStream
	 * .handleClickInput, which also takes bit 28), another component its own drag
	 * (ComponentRenderer.handleMouse).
	 */
	public static boolean isDraggable(int settings, int guard) {
		// Example: settings 0x20000 (1 << 17) gives true; guard is not read.
		return (settings >> 17 & 1) != 0;
	}
}
