public class InterfaceModel {
	public static int destinationX;

	/**
	 * Finds the item container and slot under the mouse in the open interfaces (where an item
	 * being dragged is let go): AnimatedObject.hoveredWidgetId and GameString.dragToSlot.
	 */
	public static void findHoveredWidget(int guard) {
		// A full-screen interface takes the place of all three areas, so the main, side and chat
		// areas are not searched.
		if (ConfigOptions.fullscreenInterfaceId != -1) {
			ComponentRenderer.handleInterfaceMouse(1, ConfigOptions.fullscreenInterfaceId, 3, 0, 0, 765, 503);
			ComponentRenderer.handleInterfaceMouse(1, OverlayState.sideOverlayId, 3, 0, 0, 765, 503);
			return;
		}
		// The areas are 0 main, 1 side and 2 chat. Each falls back to a second interface when its
		// own id is -1. The side area's y range of 205 to 466 lies between the two rows of tab
		// buttons.
		ComponentRenderer.handleInterfaceMouse(1, BitMath2.mainInterfaceId != -1 ? BitMath2.mainInterfaceId : LinkedQueue.screenOverlayId, 0, 4, 4, 516, 338);
		ComponentRenderer.handleInterfaceMouse(1, TileCache.sideInterfaceId != -1 ? TileCache.sideInterfaceId : Packet.tabInterfaces[LoginCache.selectedTab], 1, 553, 205, 743, 466);
		ComponentRenderer.handleInterfaceMouse(1, TileCache.chatInterfaceId != -1 ? TileCache.chatInterfaceId : BitMath2.dialogInterfaceId, 2, 17, 357, 496, 453);
	}
}
