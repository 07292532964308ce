public class RequestMonitor {
	/**
	 * CachedArchive.markFailed: group index of archive fileId (filed by ArchiveRegistry.register)
	 * is asked of the update service at once, with the checksum its index gives.
	 */
	public static void reportFailure(int index, int fileId, int guard) {
		// fileId picks the registered archive, and its crcs entry at index is the checksum sent
		// with the request.
		CachedArchive archive = TileInfo.slots[fileId];
		BitmapPool.queueFileRequest(index, archive, (byte) 2, fileId, true, (byte) 2, archive.crcs[index]);
	}
}
