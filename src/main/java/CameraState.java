/**
 * Holds the shared cameraLocked flag, false until something sets it.
 */
public class CameraState {

	public static boolean cameraLocked;
}
