/**
 * Shares two redraw flags and a timer text GameString across the client.
 */
public class RedrawState {
	public static boolean fullRedraw;
	public static boolean redrawAll;
	public static GameString timerPresentText;
}
