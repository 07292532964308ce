public class SubValidator {
	public static Sprite rasterTarget;

	public static boolean isReady(int guard, int index) {
		throw new UnsupportedOperationException("not written");
	}

	public static boolean validate(int guard, int interfaceId) {
		throw new UnsupportedOperationException("not written");
	}
}
