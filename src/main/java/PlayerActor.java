public class PlayerActor {
	public static void clearStatics(boolean flag) {
	}

	/**
	 * The music's loading step, run each tick of client.tick after Renderable.fadeOutMusic. In state 2
	 * (TileInfo.musicState; the song before has been stopped) it fetches the song set by
	 * ColorDefinition.setContext (archive LoginCache.archive, group Player.songId, file
	 * GroundItem.songFile), then its instrument patches (BitmapPool.archive) and their samples
	 * (synthesized SpriteLoader.soundEffectArchive, vorbis SessionData.archive, through the loader kept in
	 * InputState.sampleLoader), a second of samples a tick; once all are there it starts the song
	 * at RegionBuilder.pendingMusicVolume, looping when Connection.contextFlag is set, and goes back to
	 * state 0. A failure drops the song, as Renderable.fadeOutMusic does.
	 */
	public static void loadPendingSong(byte guard) {
		try {
			if (TileInfo.musicState == 2) {
				if (Player.pendingSong == null) {
					// The song is fetched once and then kept across ticks. While the archive gives
					// nothing, the step returns here and tries again on the next tick.
					Player.pendingSong = MidiSong.load(LoginCache.archive, Player.songId, GroundItem.songFile);
					if (Player.pendingSong == null) {
						return;
					}
				}
				if (InputState.sampleLoader == null) {
					InputState.sampleLoader = new MembersFlag(SpriteLoader.soundEffectArchive, SessionData.archive);
				}
				// This is true only once every patch and sample is in. Until then the song, the
				// loader and state 2 stay as they are, so the loading goes on next tick.
				if (GameApplet.audioMixer.loadInstruments(BitmapPool.archive, false, 22050, (MembersFlag) InputState.sampleLoader,
						Player.pendingSong)) {
					GameApplet.audioMixer.setMasterVolume((byte) -123, RegionBuilder.pendingMusicVolume);
					GameApplet.audioMixer.start(Player.pendingSong, Connection.contextFlag, -118);
					TileInfo.musicState = 0;
					// Clearing these and setting state 0 stops this step running again until a new
					// song is set.
					LoginCache.archive = null;
					Player.pendingSong = null;
					InputState.sampleLoader = null;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			GameApplet.audioMixer.reset(-16257);
			LoginCache.archive = null;
			Player.pendingSong = null;
			TileInfo.musicState = 0;
			InputState.sampleLoader = null;
		}
	}
}
