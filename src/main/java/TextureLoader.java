/**
 * Circular deque over the secondary links of CacheableNode, headed by a sentinel. LoginCache keeps
 * its entries here oldest first; the update-server prefetch queue holds FileRequests here.
 */
public class TextureLoader {
	public CacheableNode head = new CacheableNode();
	public static int addLastCount;
	public static int popFirstCount;
	public static long clickTime;
	public static int mouseX;
	public static int spareCounter;
	public static GameString defaultText;
	public static GameString debugOffCommand;

	/**
	 * An empty deque is the sentinel linked to itself both ways, so addLast and popFirst need no
	 * null checks.
	 */
	public TextureLoader() {
		head.nextSecondary = head;
		head.prevSecondary = head;
	}

	/** Puts node at the tail, taking it out of any deque it is in first. */
	public void addLast(CacheableNode node, byte guard) {
		addLastCount++;
		// A non-null prevSecondary marks a node already linked into a deque; it is unlinked first
		// so its old neighbours are not left pointing at it.
		if (node.prevSecondary != null) {
			node.unlinkSecondary((byte) 0);
		}
		// Links in between the current tail (head.prevSecondary) and the sentinel, so the newest
		// node is always just before head.
		node.prevSecondary = head.prevSecondary;
		node.nextSecondary = head;
		node.prevSecondary.nextSecondary = node;
		node.nextSecondary.prevSecondary = node;
	}

	public void addLast(int guard, CacheableNode node) {
		addLast(node, (byte) guard);
	}

	/** Removes and returns the head node, or null when the deque is empty. */
	public CacheableNode popFirst(byte guard) {
		popFirstCount++;
		CacheableNode node = head.nextSecondary;
		// The sentinel following itself means nothing is queued.
		if (node == head) {
			return null;
		}
		node.unlinkSecondary((byte) 0);
		return node;
	}

	public CacheableNode removeHead(int guard) {
		return popFirst((byte) guard);
	}

	public static void clearStatics(int guard) {
		defaultText = null;
		debugOffCommand = null;
	}
}
