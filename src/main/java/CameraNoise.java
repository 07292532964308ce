/**
 * Holds two shared ints, noiseTimer and noiseY, both zero at start.
 */
public class CameraNoise {

	public static int noiseTimer;
	public static int noiseY;
}
