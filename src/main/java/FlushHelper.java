public class FlushHelper {

	/** Moves the title flames on by the ticks pending since the last frame. */
	public static void flush(int pending, int i) {
		SceneManager.updateFlames(pending, i);
	}
}
