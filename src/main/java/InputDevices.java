public class InputDevices {
	public static MouseWheel mouseWheel;

	public static void clearStatics(int guard) {
		mouseWheel = null;
	}

	public static void releaseInput(boolean guard) {
		throw new UnsupportedOperationException("not written");
	}
}
