/**
 * Holds cameraHeight, one shared int that starts at zero.
 */
public class CameraConfig {

	public static int cameraHeight;
}
