public class ArchiveRegistry {
	public static Archive configArchive;

	/**
	 * Files the archive under its id, then asks for its index: at once when the master index is
	 * here, otherwise once the master index (key 0xff00ff, requested here) arrives.
	 */
	public static void register(int id, CachedArchive archive, byte guard) {
		TileInfo.slots[id] = archive;
		// Without the master index the archive only waits in its slot, and each such call sends
		// the request below again.
		if (ResourceCache.masterIndexBuffer == null) {
			BitmapPool.queueFileRequest(255, null, (byte) 2, 255, true, (byte) 0, 0);
		} else {
			// Each entry is 8 bytes, CRC then version, after 5 header bytes; id 3 starts at 5 + 3
			// * 8 = 29.
			ResourceCache.masterIndexBuffer.position = 5 + 8 * id;
			int crc = ResourceCache.masterIndexBuffer.readInt((byte) 59);
			int version = ResourceCache.masterIndexBuffer.readInt((byte) 59);
			archive.requestRefresh(crc, -48, version);
		}
	}
}
