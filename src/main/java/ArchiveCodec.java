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
		synchronized (IoQueues.requestQueue) {
			IoQueues.requestQueue.addLast(task, 7);
		}
		// Starts the disk thread when it is idle.
		Scrollable.updateTimer(-1);
	}

	/** The chat text codec: packs text into buf at pos, returns the bytes written. */
	public int compress(int guard, int check, byte[] text, int length, int pos, byte[] buf) {
		throw new UnsupportedOperationException("not written");
	}

	/** Unpacks length characters from buf at pos into text, returns the bytes read. */
	public int decompress(int length, byte guard, byte[] text, int pos, byte[] buf, int offset) {
		throw new UnsupportedOperationException("not written");
	}
}
