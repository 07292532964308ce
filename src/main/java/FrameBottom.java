public class FrameBottom {
	public static AbstractRenderer bottomRight;
}
