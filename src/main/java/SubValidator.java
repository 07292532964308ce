/**
 * Instances are the mouse wheel Clock.createDefault builds by reflection (stored in
 * InputDevices.mouseWheel); the statics are unrelated helpers.
 */
public class SubValidator extends MouseWheel {
	public static Sprite rasterTarget;

	public static boolean validate(int guard, int interfaceId) {
		throw new UnsupportedOperationException("not written");
	}
}
