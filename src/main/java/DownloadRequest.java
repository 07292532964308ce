public class DownloadRequest {
	public static LinkedNode downloadRequest;
	public static int inventoryCycle;
	public static int priority;
	public static boolean useLZMA;
	public static byte xorKey;

	public static void cancel(int guard) {
		throw new UnsupportedOperationException("not written");
	}

	public static void clear(int guard, boolean flag) {
		throw new UnsupportedOperationException("not written");
	}

	public static void resetState(int guard, boolean flag) {
		throw new UnsupportedOperationException("not written");
	}

	public static void clearStatics(int guard) {
		downloadRequest = null;
	}
}
