public class RuntimeExceptionWrapper {
	public static PacketBuffer pendingData;
	public static LoginCache secondaryCache;

	public static void resetState(int guard) {
		throw new UnsupportedOperationException("not written");
	}
	public static long[] ignoreList = new long[100];
}
