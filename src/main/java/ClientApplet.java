public class ClientApplet {

	public static void clearState(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
