/**
 * Holds shared config state: a queue of config entries read by id, a set of text values created at
 * class load, and the logic that turns one config variable into client effects. applyConfig reads
 * the entry's configType, takes the current value from ConnectAttempts.clientVarps and, by type,
 * changes brightness, music, sound effect or ambient volume, or copies the value into a display,
 * label or chat setting. releaseConfig nulls most of these statics, configQueue included.
 */
public class ConfigOptions {
	public static int getCount;

	public static GameString redCopy;

	public static GameString redAlias;

	public static GameString[] optionTexts;

	public static LinkedQueue2 configQueue;

	public static ConfigArchive configArchive;

	public static int applyCount;

	public static int cameraY;

	public static GameString redText;

	public static GameString blockedText;

	public static int unusedValue;

	public static int fullscreenInterfaceId;

	public static GameString blockedLabel;

	public static Texture texture;

	public static GameString chooseOptionText;

	/**
	 * Returns the value at index in the entry stored under id, or -1 when there is no entry or
	 * index is outside 0 to length minus 1, so a stored -1 looks the same as a miss. A third
	 * argument other than -1 also clears redText.
	 */
	public static int getConfigValue(int id, int index, int unused) {
		getCount++;
		ConfigEntry entry = (ConfigEntry) configQueue.get(false, id);
		if (entry == null)
			return -1;
		// ~index <= ~length is the same as index >= length: with 3 values, index 3 returns -1 and
		// index 2 the last value.
		if (index < 0 || ~index <= ~entry.values.length)
			return -1;
		if (unused != -1)
			redText = null;
		return entry.values[index];
	}

	/**
	 * archive, slotMap, spriteA and store1 keep their values. A seed below 101 also sets
	 * unusedValue to 88.
	 */
	public static void releaseConfig(byte seed) {
		optionTexts = null;
		redText = null;
		configArchive = null;
		chooseOptionText = null;
		redCopy = null;
		blockedLabel = null;
		redAlias = null;
		configQueue = null;
		blockedText = null;
		if (seed < 101)
			unusedValue = 88;
		texture = null;
	}

	/**
	 * Types not handled below, including 0, change nothing.
	 */
	public static void applyConfig(int mode, int configId) {
		applyCount++;
		TileCache.refreshAmbientSounds((byte) 115);
		int configType = CachedArchive.loadModelFromCache((byte) 47, configId).configType;
		// With mode 85 or less, every reference releaseConfig clears is dropped before the value
		// is applied.
		if (mode <= 85)
			releaseConfig((byte) -84);
		if (configType != 0) {
			int value = ConnectAttempts.clientVarps[configId];
			if (configType == 1) {
				// ~value == -2 means value 1; values 1 to 4 give 0.9, 0.8, 0.7 and 0.6 to both the
				// palette and the texture source.
				if (~value == -2) {
					Rasterizer3D.buildPalette(0.9);
					Rasterizer3D.textureSource.setVolume(0.9,
							(byte) -126);
				}
				if (value == 2) {
					Rasterizer3D.buildPalette(0.8);
					Rasterizer3D.textureSource.setVolume(0.8,
							(byte) -124);
				}
				if (value == 3) {
					Rasterizer3D.buildPalette(0.7);
					Rasterizer3D.textureSource.setVolume(0.7,
							(byte) -108);
				}
				if (~value == -5) {
					Rasterizer3D.buildPalette(0.6);
					Rasterizer3D.textureSource.setVolume(0.6,
							(byte) -64);
				}
				// Runs for every type 1 change, even a value outside 1 to 4 that left the palette
				// as it was.
				ChatLog.flush(-20200);
				FrameCounter.dirty = true;
			}
			if (~configType == -4) {
				// Starting at 0 means a value outside 0 to 4 sets music to 0 instead of keeping
				// it; value 3 (~value == -4) gives 64.
				int volume = 0;
				if (value == 0)
					volume = 255;
				if (value == 1)
					volume = 192;
				if (value == 2)
					volume = 128;
				if (~value == -4)
					volume = 64;
				if (value == 4)
					volume = 0;
				// Coming up from 0 with a song set (currentSong not -1) replays that song at the
				// new volume; going to 0 disables sound; any other change only sets the volume.
				if (volume != TileCache.musicVolume) {
					if (~TileCache.musicVolume == -1
							&& ~ModelBuilder.currentSong != 0) {
						Loc.playSong(ModelBuilder.currentSong, 0, false,
								WindowFocus.store6, false, volume);
						ImageRenderer.jinglePlaying = false;
					} else if (~volume == -1) {
						RenderSettings.disableSound(false);
						ImageRenderer.jinglePlaying = false;
					} else
						ErrorCounter.setMusicVolume(volume, 95);
					TileCache.musicVolume = volume;
				}
			}
			if (configType == 4) {
				// Sound effect volume steps are 127, 96, 64, 32 and 0 for values 0 to 4; other
				// values leave it unchanged.
				if (value == 0)
					ClientSettings.soundEffectVolume = 127;
				if (value == 1)
					ClientSettings.soundEffectVolume = 96;
				if (~value == -3)
					ClientSettings.soundEffectVolume = 64;
				if (value == 3)
					ClientSettings.soundEffectVolume = 32;
				if (value == 4)
					ClientSettings.soundEffectVolume = 0;
			}
			// Uses the same 127 to 0 steps as sound effects; ~value == -5 is value 4.
			if (configType == 10) {
				if (value == 0)
					AmbientSound.globalVolume = 127;
				if (value == 1)
					AmbientSound.globalVolume = 96;
				if (value == 2)
					AmbientSound.globalVolume = 64;
				if (value == 3)
					AmbientSound.globalVolume = 32;
				if (~value == -5)
					AmbientSound.globalVolume = 0;
			}
			if (configType == 9)
				ServerLink.displayMode = value;
			// ~configType == -6 is type 5, and ~configType == -9 below is type 8.
			if (~configType == -6)
				ActionHandler.labelCount = value;
			if (~configType == -9) {
				GameCanvas.splitPrivateChat = value;
				// the chat box is drawn again, to leave the private messages to the view or take them back
				ClientState.chatDirty = true;
			}
			if (configType == 6)
				ClientSettings.chatEffects = value;
		}
	}

	static {
		// Static initialisers run in textual order, so each text exists before its alias copies
		// it; redAlias and redCopy are the same object as redText, and blockedLabel the same as
		// blockedText.
		blockedText = ActionHandler.createEncodedText(
				"This computers address has been blocked", -90);
		optionTexts = new GameString[1000];
		unusedValue = 0;
		blockedLabel = blockedText;
		configQueue = new LinkedQueue2(32);
		fullscreenInterfaceId = -1;
		chooseOptionText = ActionHandler.createEncodedText(
				"W-=hlen Sie eine Option", -112);
		redText = ActionHandler.createEncodedText("red:", -110);
		redAlias = redText;
		redCopy = redText;
	}

	public static Archive archive;



	public static LinkedQueue2 slotMap = new LinkedQueue2(512);

	public static Sprite spriteA;

	public static CachedArchive store1;
}
