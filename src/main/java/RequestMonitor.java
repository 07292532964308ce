public class RequestMonitor {
	public static void reportFailure(int index, int fileId, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
