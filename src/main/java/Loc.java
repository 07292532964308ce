public class Loc {

	/** Starts the music file id of archive at the volume given. */
	public static void playSong(int id, int file, boolean flag, Archive archive, boolean loop, int volume) {
		throw new UnsupportedOperationException("not written");
	}
}
