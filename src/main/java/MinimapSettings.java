/**
 * A static holder for one int, mode, which starts at 0.
 */
public class MinimapSettings {
	public static int mode;
}
