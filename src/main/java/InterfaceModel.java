public class InterfaceModel {
	public static int destinationX;
	public static boolean redrawSidebar;

	public static void findHoveredWidget(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
