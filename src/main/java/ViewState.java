/**
 * Holds an angle offset, a renderer, and a DrawQueue created at class load.
 */
public class ViewState {
	public static int mapAngleOffset;
	public static AbstractRenderer viewBuffer;
	public static DrawQueue drawQueue;

	static {
		ViewState.drawQueue = new DrawQueue();
	}
}
