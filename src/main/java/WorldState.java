/**
 * Holds one static int timer, zero until something changes it.
 */
public class WorldState {
	public static int cameraNoiseTimer;
}
