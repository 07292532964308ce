public class RenderTargets {
	public static AbstractRenderer mainRenderer;
}
