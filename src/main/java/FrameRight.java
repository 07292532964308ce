public class FrameRight {
	public static AbstractRenderer topRight;
}
