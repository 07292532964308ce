public class RenderHooks {
	public static void beginFrame(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
