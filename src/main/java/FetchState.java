/**
 * Holds one shared FrameTimer reference, null until something assigns it.
 */
public class FetchState {

	public static FrameTimer pendingFetch;
}
