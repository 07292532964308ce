public class ArchiveCodec {

	public static Object decodeModelData(boolean flag, byte[] data, byte guard) {
		return data;
	}

	/** Queues a write of data as file id of store for the disk thread. */
	public static void loadIntoMixer(int id, byte guard, byte[] data, SoundMixer store) {
		FileRequest task = new FileRequest();
		task.type = 0;
		task.key = id;
		task.data = data;
		task.store = store;
		// The disk thread takes requests from this queue, so the add holds the queue's lock.
		synchronized (IoQueues.requestQueue) {
			IoQueues.requestQueue.addLast(task, 7);
		}
		// Starts the disk thread when it is idle.
		Scrollable.wakeDiskThread(-1);
	}
}
