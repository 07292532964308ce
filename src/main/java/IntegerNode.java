/**
 * A node holding one int, kept in hash tables keyed by the caller.
 */
public class IntegerNode extends ResourceCache {
	public int slot;
	public static LoginCache loginCache = new LoginCache(64);

	public IntegerNode(int slot) {
		this.slot = slot;
	}
}
