public class EntryPreparer {
	/**
	 * A new change of the object in slot layer (0 wall, 1 wall decoration, 2 interactive object, 3
	 * ground decoration) of a tile: notes the object there now (previousId -1 when none), to be
	 * put back when the change ends.
	 */
	public static void prepare(PendingSpawn record, int guard) {
		int uid = 0;
		// A layer outside 0 to 3 leaves uid 0, so the change notes no object.
		if (record.layer == 0)
			uid = Connection.sceneMap.getObjectA(record.plane, record.localX, record.localY);
		if (record.layer == 1)
			uid = Connection.sceneMap.getObjectB(record.plane, record.localX, record.localY);
		if (record.layer == 2)
			uid = Connection.sceneMap.getObjectC(record.plane, record.localX, record.localY);
		if (record.layer == 3)
			uid = Connection.sceneMap.getObjectD(record.plane, record.localX, record.localY);
		// These defaults stand for an empty slot: the change's end puts nothing back.
		record.previousId = -1;
		record.previousType = 0;
		record.previousRotation = 0;
		if (uid != 0) {
			// the uid holds the object id from bit 14; the info byte is type | rotation << 6
			int info = Connection.sceneMap.getObjectConfig(record.plane, record.localX, record.localY, uid);
			// The id is 15 bits (up to 32767). Example: info 0x4A gives type 10, rotation 1.
			record.previousId = uid >> 14 & 0x7fff;
			record.previousType = info & 0x1f;
			record.previousRotation = info >> 6 & 3;
		}
	}
}
