public class MouseTracker {
	public static int lastIndex;
	public static MusicPlayer recorder;
}
