public class FrameTop {
	public static AbstractRenderer topLeft;
}
