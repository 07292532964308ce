public class MapRegions {
	/** Four key parts per region, read with the region list. */
	public static int[][] regionData;

	/** Queues a read of file id of store for the disk thread; the data goes to archive. */
	public static void requestFromMixer(int id, int guard, CachedArchive archive, SoundMixer store) {
		FileRequest task = new FileRequest();
		task.type = 1;
		task.key = id;
		task.store = store;
		task.archive = archive;
		// Locked because the disk thread takes tasks from this queue.
		synchronized (IoQueues.requestQueue) {
			IoQueues.requestQueue.addLast(task, 7);
		}
		// Starts the disk thread when it is idle.
		Scrollable.wakeDiskThread(-1);
	}
}
