public class ChatArea {

	public static void prepare(boolean guard) {
		throw new UnsupportedOperationException("not written");
	}
}
