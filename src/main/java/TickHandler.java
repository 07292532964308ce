public class TickHandler {

	public static void tick(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
