public class RendererSub {
	public static boolean renderedFlag;
}
