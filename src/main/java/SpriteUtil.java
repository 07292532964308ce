public class SpriteUtil {

	public static void flushBuffers() {
		throw new UnsupportedOperationException("not written");
	}
}
