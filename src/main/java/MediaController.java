public class MediaController {

	/**
	 * Plays song id (packet 187) of the song store; -1 stops the music. The song is remembered in
	 * ModelBuilder.currentSong even when it does not start: at music volume 0 (the volume option
	 * starts it when raised again) and while a jingle plays (SoundMixer.processSounds starts it
	 * when the jingle has ended, ImageRenderer.jinglePlaying being set meanwhile).
	 */
	public static void playSong(int id, int guard) {
		// With a jingle playing, -1 only clears currentSong, so the music stays off after the
		// jingle.
		if (id == -1 && !ImageRenderer.jinglePlaying) {
			RenderSettings.disableSound(false);
		} else if (id != -1 && id != ModelBuilder.currentSong && TileCache.musicVolume != 0 && !ImageRenderer.jinglePlaying) {
			Loc.playSong(id, 0, false, WindowFocus.store6, false, TileCache.musicVolume);
		}
		// Kept even when the song did not start, so a later start finds it.
		ModelBuilder.currentSong = id;
	}
}
