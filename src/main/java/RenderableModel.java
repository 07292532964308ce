public class RenderableModel {
	public static int hoverIndex;
}
