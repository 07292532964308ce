public class EntryPreparer {
	public static void prepare(PendingSpawn record, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
