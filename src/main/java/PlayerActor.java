public class PlayerActor {
	public static void clearStatics(boolean flag) {
	}

	/**
	 * The music's loading step, run each tick of client.tick after Renderable.running. In state 2
	 * (TileInfo.unusedIndex; the song before has been stopped) it fetches the song set by
	 * ColorDefinition.setContext (archive LoginCache.archive, group Player.spareCounter, file
	 * GroundItem.songFile), then its instrument patches (BitmapPool.archive) and their samples
	 * (synthesized SpriteLoader.archive, vorbis SessionData.archive, through the loader kept in
	 * InputState.sampleLoader), a second of samples a tick; once all are there it starts the song
	 * at RegionBuilder.tempCounter, looping when Connection.contextFlag is set, and goes back to
	 * state 0. A failure drops the song, as Renderable.running does.
	 */
	public static void processPlayers(byte guard) {
		try {
			if (TileInfo.unusedIndex == 2) {
				if (Player.pendingFlag == null) {
					Player.pendingFlag = MidiSong.load(LoginCache.archive, Player.spareCounter, GroundItem.songFile);
					if (Player.pendingFlag == null) {
						return;
					}
				}
				if (InputState.sampleLoader == null) {
					InputState.sampleLoader = new MembersFlag(SpriteLoader.archive, SessionData.archive);
				}
				if (GameApplet.audioMixer.loadInstruments(BitmapPool.archive, false, 22050, (MembersFlag) InputState.sampleLoader,
						Player.pendingFlag)) {
					GameApplet.audioMixer.setMasterVolume((byte) -123, RegionBuilder.tempCounter);
					GameApplet.audioMixer.start(Player.pendingFlag, Connection.contextFlag, -118);
					TileInfo.unusedIndex = 0;
					LoginCache.archive = null;
					Player.pendingFlag = null;
					InputState.sampleLoader = null;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			GameApplet.audioMixer.reset(-16257);
			LoginCache.archive = null;
			Player.pendingFlag = null;
			TileInfo.unusedIndex = 0;
			InputState.sampleLoader = null;
		}
	}
}
