public class ViewConfig {
	public static int cameraOffsetX;
}
