public class MediaController {

	/** Plays song id (packet 187); -1 stops the music. */
	public static void playSong(int id, int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
