public class MouseTracker {
	public static int lastIndex;
}
