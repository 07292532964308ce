/**
 * A node with a second pair of links, so one object can sit in a hash table (next/prev) and in an
 * LRU deque (nextSecondary/prevSecondary) at the same time.
 */
public class CacheableNode extends ResourceCache {
	public CacheableNode nextSecondary;
	public CacheableNode prevSecondary;
	public static Npc[] npcs = new Npc[32768];
	public static int overheadCount = 0;
	public static long timeOffset;
	public static int unlinkSecondaryCount;

	public void unlinkSecondary(byte guard) {
		unlinkSecondaryCount++;
		// A null prevSecondary means unlinked; a linked node must also have nextSecondary set.
		if (prevSecondary != null) {
			prevSecondary.nextSecondary = nextSecondary;
			nextSecondary.prevSecondary = prevSecondary;
			// Both links are cleared, so a second call does nothing.
			nextSecondary = null;
			prevSecondary = null;
		}
	}

	public static void clearStatics(boolean flag) {
		npcs = null;
	}
}
