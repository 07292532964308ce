public class CachedResource extends CacheableNode {

	public void decode(Buffer buffer, byte guard, int id) {
		throw new UnsupportedOperationException("not written");
	}

	public void setFlags(int flags) {
		throw new UnsupportedOperationException("not written");
	}
}
