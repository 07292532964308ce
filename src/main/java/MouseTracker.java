/**
 * A static holder for sideTooltipComponent and a MusicPlayer reference named recorder.
 */
public class MouseTracker {
	public static int sideTooltipComponent;
	public static MusicPlayer recorder;
}
