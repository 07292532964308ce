/**
 * Node with a next link, two object slots, hash, index and volatile flags.
 */
public class LinkedNode {
	public LinkedNode next;

	public Object value;

	public int hash;

	public volatile int flags = 0;

	public int index;

	public volatile Object payload;
}
