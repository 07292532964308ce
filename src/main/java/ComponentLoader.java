public class ComponentLoader {
	public static void setStores(Archive archiveA, Archive archiveB, int guard, Archive archiveC) {
		throw new UnsupportedOperationException("not written");
	}
}
