/**
 * Holds the shared current loading stage number, zero before any stage runs.
 */
public class LoadProgress {
	public static int loadStage;
}
