public class PortSelector {
	public static int[] slotTable = new int[500];
	// One collision map per plane.
	public static TileInfo[] tileInfos = new TileInfo[4];

	public static void clearStatics(int guard) {
		slotTable = null;
		tileInfos = null;
	}

	/** Hands the reads the disk thread has finished (Clock.completedQueue) to their archives. */
	public static void deliverCompletedReads(byte guard) {
		for (;;) {
			FileRequest request;
			// The completed queue is taken under the request queue's lock, not its own. Any other
			// code touching Clock.completedQueue must hold that same lock.
			synchronized (IoQueues.requestQueue) {
				request = (FileRequest) Clock.completedQueue.takeFirst(90);
			}
			if (request == null)
				return;
			// Delivery runs outside the lock, one request at a time, until the queue gives null.
			request.archive.onFileReceived((int) request.key, request.data, request.store, 0, false);
		}
	}

	// Item definition setup: config archive, model archive, members-world flag, small font.
	/**
	 * The item definitions' archives (configs, group 10, and models) and the font their sprites
	 * draw stack counts with, and how many items there are (the item search goes through them all).
	 * Members items follow MembersFlag.membersEnabled, which the caller passes.
	 */
	public static void setStores(byte guard, Archive configArchive, Archive modelArchive, boolean members, Font font) {
		LinkedQueue2.itemConfigArchive = configArchive;
		TableSizes.itemCount = configArchive.getFileCount(guard, 10);
		// This cast is unchecked, so modelArchive must be a CachedArchive or a ClassCastException
		// is thrown.
		WindowFocus.itemModelArchive = (CachedArchive) modelArchive;
		MembersFlag.membersEnabled = members;
		ChatRoom.smallFont = font;
	}
}
