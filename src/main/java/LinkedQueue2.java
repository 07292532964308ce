/**
 * Hash table of nodes keyed by a long. Each bucket is a circular list headed by a sentinel; the
 * bucket count is a power of two, so a key's bucket is its low bits.
 */
public class LinkedQueue2 {
	public ResourceCache[] buckets;
	public int size;
	/** Walk state of first/next: the next node to return and the bucket it lies in. */
	public ResourceCache iterNode;
	public int iterBucket;
	public static int getCount;
	public static int putCount;
	public static int firstCount;
	public static int nextCount;
	public static GameString stage120WaitSuffix;
	public static GameString label4C;
	public static Archive itemConfigArchive;
	/**
	 * Indexed by key code, so only codes 0 to 127 fit. updateInput reads entries 96 to 99.
	 */
	public static boolean[] keysDown = new boolean[128];
	public static int chatTooltipComponent;

	/**
	 * size must be a power of two, because a bucket is picked with key & (size - 1). For example,
	 * size 64 uses the low 6 bits. Each head starts linked to itself, so an empty bucket has
	 * head.next == head.
	 */
	public LinkedQueue2(int size) {
		this.size = size;
		buckets = new ResourceCache[size];
		for (int i = 0; i < size; i++) {
			ResourceCache head = buckets[i] = new ResourceCache();
			head.next = head;
			head.prev = head;
		}
	}

	public ResourceCache get(boolean guard, long key) {
		getCount++;
		// The mask keeps only the low bits, so a negative key still lands in range. With size 64,
		// key 65 goes to bucket 1.
		ResourceCache head = buckets[(int) (key & (long) (size - 1))];
		for (ResourceCache node = head.next; node != head; node = node.next) {
			if (node.key == key) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Files node under key at the tail of its bucket. A node still linked elsewhere (a request
	 * moving from one table to another) is unlinked first.
	 */
	public void put(ResourceCache node, long key, byte guard) {
		putCount++;
		// A non-null prev means the node is still in some list. Relinking it without unlinking
		// first would leave its old neighbours pointing at it.
		if (node.prev != null) {
			node.unlink(0);
		}
		ResourceCache head = buckets[(int) (key & (long) (size - 1))];
		// Inserting before the sentinel puts the node at the tail. Both of its links are set
		// before the neighbours point back to it.
		node.prev = head.prev;
		node.next = head;
		node.prev.next = node;
		node.next.prev = node;
		node.key = key;
	}

	/** Starts a walk over every bucket and returns the first node found, or null. */
	public ResourceCache first(boolean guard) {
		firstCount++;
		iterBucket = 0;
		return next(-20300);
	}

	/**
	 * Returns the next node of the walk started by first, or null at the end. The node after the
	 * returned one is remembered before returning, so the caller may unlink or move the node.
	 */
	public ResourceCache next(int guard) {
		nextCount++;
		// iterBucket has already moved past the bucket being walked, so that bucket is iterBucket
		// - 1. Reaching its sentinel ends the bucket, and the scan below moves on.
		if (iterBucket > 0 && iterNode != buckets[iterBucket - 1]) {
			ResourceCache node = iterNode;
			iterNode = node.next;
			return node;
		}
		// iterBucket is advanced before its bucket is read, which keeps it one past the bucket
		// that iterNode lies in.
		while (iterBucket < size) {
			ResourceCache head = buckets[iterBucket++];
			ResourceCache node = head.next;
			if (node != head) {
				iterNode = node.next;
				return node;
			}
		}
		return null;
	}

	/**
	 * Drops the sprite decoder's tables (ErrorCounter.loadTables) once a sprite, sprite array or
	 * font has been built from them.
	 */
	public static void clearState(int guard) {
		SpriteLayout.offsetsX = null;
		FogSettings.spriteOffsetsY = null;
		TileInfo.spriteWidths = null;
		ChatInput.spriteHeights = null;
		SpriteRenderer.spritePixels = null;
		ClientState.palette = null;
	}

	/**
	 * Clears the scheduling state of stream and of every stream below it before TaskQueue.mix
	 * schedules the tree again: none is active and no budget is used.
	 */
	public static void processStream(SoundStream stream, byte guard) {
		stream.active = false;
		if (stream.budget != null) {
			stream.budget.used = 0;
		}
		for (SoundStream child = stream.firstChild(); child != null; child = stream.nextChild()) {
			processStream(child, guard);
		}
	}

	/**
	 * The camera keys, held: left (96) and right (97) turn the camera round the player
	 * (ModelPool.cameraAngle, 2048 a turn), up (98) and down (99) raise and lower it
	 * (GameString.cameraPitch, 128 to 383). The tick reports the new angles (opcode 204).
	 */
	public static void updateInput(byte guard) {
		// The & 2047 wraps the angle. 2040 + 24 gives 2064 & 2047 = 16, and 0 - 24 gives -24 &
		// 2047 = 2024.
		if (keysDown[96])
			ModelPool.cameraAngle = ModelPool.cameraAngle + 24 & 2047;
		if (keysDown[97])
			ModelPool.cameraAngle = ModelPool.cameraAngle - 24 & 2047;
		// Pitch moves 8 a tick and is clamped, never wrapped.
		if (keysDown[98])
			GameString.cameraPitch = Math.min(383, GameString.cameraPitch + 8);
		if (keysDown[99])
			GameString.cameraPitch = Math.max(128, GameString.cameraPitch - 8);
	}
}
