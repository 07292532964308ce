public class ByteBuffer {

	public static boolean isReady(Widget widget, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
