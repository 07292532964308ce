public class ArchiveLoader {

	/**
	 * Decodes image id of archive (a flat id, Archive.getFile) into the shared sprite tables
	 * (ErrorCounter.loadTables), where SoundMixer.createIndexedSprite or createSprite picks it up; false
	 * while it is not loaded.
	 */
	public static boolean isLoaded(boolean flag, Archive archive, int id) {
		byte[] data = archive.getFile(0, id);
		// A missing file leaves the sprite tables as they were.
		if (data == null)
			return false;
		ErrorCounter.loadTables(data, 127);
		return true;
	}
}
