public class EntryPreparer {
	public static void prepare(EntryRecord record, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
