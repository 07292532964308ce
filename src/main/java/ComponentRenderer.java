public class ComponentRenderer {
	public static void draw(int mode, int x, int y, int parentIndex, int width, Widget[] components, byte guard,
			int height, int offsetY, int offsetX, int hoverIndex) {
		throw new UnsupportedOperationException("not written");
	}
}
