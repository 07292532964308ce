public class OutBuffer {

	public static void processOutput(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
	public static int mouseX;
}
