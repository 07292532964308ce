/**
 * Manages looping and randomly timed ambient sounds for map objects and keeps their mixer channels
 * matched to the listener's position. updateFromDefinition copies the sound ids, delays and range
 * from the object's morphed LocDefinition. updateAmbientSounds walks ServerLink.ambientSounds on
 * each call. It mutes sounds that are on another level or out of range, and otherwise scales their
 * volume by distance. It starts the looping sound once and fires a random sound each time that
 * sound's countdown runs out. Channels live in TileCache.streamMixer, and each removal from the
 * mixer is paired with nulling the matching ambientVoice or randomVoice field.
 */
public class AmbientSound extends ResourceCache {
	public int range;
	public static Buffer[] soundBuffers = new Buffer[2048];
	public int[] randomSoundIds;
	public int delayTimer;
	public static long[] keys;
	public static StoredEntry[] entries;
	public static GameString typeLabel;
	public static GameString noResponseMessage;
	public static GameString freeWorldText;
	public int minY;
	public static int failureCount = 0;
	public SampleStream randomVoice;
	public int soundId;
	public static int updateCount;
	public static int noneIndex;
	public int maxDelay;
	public int maxY;
	public static GameString typeText;
	public int minDelay;
	public static GameString unableToFindText;
	public static int zeroCounter;
	public int level;
	public static GameString unableFindText;
	public int minX;
	public static int playCount;
	public static int[] defaultIndices;
	public static int globalVolume;
	public static GameString retryText;
	public int maxX;
	public LocDefinition definitions;
	public SampleStream ambientVoice;
	public static int ambientCount;
	
	static {
		freeWorldText = ActionHandler.createEncodedText("auf einer freien Welt zu spielen)3", -101);
        keys = new long[32];
        typeText = ActionHandler.createEncodedText("Type", -99);
        unableFindText = ActionHandler.createEncodedText("Unable to find ", -121);
        noResponseMessage = ActionHandler.createEncodedText("Keine Antwort vom Anmelde)2Server)3", -84);
        typeLabel = typeText;
        globalVolume = 127;
        retryText = ActionHandler.createEncodedText("60 Sekunden noch einmal)3)3)3", -87);
        defaultIndices = (new int[] {8, 11, 4, 6, 9, 7, 10});
        unableToFindText = unableFindText;
        zeroCounter = 0;
        noneIndex = -1;
	}
	
	public void updateFromDefinition(boolean flag) {
		updateCount++;
		// The old id is kept so that a change can be detected after the fields are reloaded.
		int soundId = this.soundId;
		LocDefinition definitions = this.definitions.getMorphed(false);
		if(flag) {
			// A null morph clears the sound; soundId -1 with null randomSoundIds makes
			// updateAmbientSounds skip this entry.
			if(definitions == null) {
				this.minDelay = 0;
				this.randomSoundIds = null;
				this.range = 0;
				this.soundId = -1;
				this.maxDelay = 0;
			} else {
				this.soundId = definitions.ambientSoundId;
				this.randomSoundIds = definitions.ambientSounds;
				this.maxDelay = definitions.ambientSoundMaxDelay;
				// Range is stored scaled by 128, so a definition range of 5 gives 640.
				this.range = definitions.ambientSoundRange * 128;
				this.minDelay = definitions.ambientSoundMinDelay;
			}
			// Removing the old looping channel lets the next updateAmbientSounds start the new
			// soundId. A random sound already playing is left alone.
			if(this.soundId != soundId && this.ambientVoice != null) {
				TileCache.streamMixer.removeChannel(this.ambientVoice);
				this.ambientVoice = null;
			}
		}
	}

	public static void releaseStatics(int dummy) {
		if(dummy == 0) {
			noResponseMessage = null;
			defaultIndices = null;
			soundBuffers = null;
			unableFindText = null;
			entries = null;
			freeWorldText = null;
			keys = null;
			typeText = null;
			typeLabel = null;
			retryText = null;
			unableToFindText = null;
		}
	}
	
	public static void updateAmbientSounds(int level, int x, int y, byte dummy, int ticks) {
		ambientCount++;
		AmbientSound sound = (AmbientSound) ServerLink.ambientSounds.first(-1);
		if(dummy != -117) {
			ClientState.plane = -67;
		}
		for(; sound != null; sound = (AmbientSound) ServerLink.ambientSounds.next(1)) {
			if(sound.soundId != -1 || sound.randomSoundIds != null) {
				// distance adds up, per axis, how far the point lies outside the box minX..maxX,
				// minY..maxY, and is 0 inside it. The ~a < ~b tests mean a > b.
				int distance = 0;
				if(~x < ~sound.maxX) {
					distance += -sound.maxX + x;
				} else if(~x > ~sound.minX) {
					distance += -x + sound.minX;
				}
				if(~y < ~sound.maxY) {
					distance += -sound.maxY + y;
				} else if(y < sound.minY) {
					distance += sound.minY - y;
				}
				// Both voices stop when distance exceeds range + 64, when global volume is 0, or
				// when the level differs (~a != ~b is a != b).
				if(sound.range < -64 + distance || globalVolume == 0 || ~sound.level != ~level) {
					if(sound.ambientVoice != null) {
						TileCache.streamMixer.removeChannel(sound.ambientVoice);
						sound.ambientVoice = null;
					}
					if(sound.randomVoice != null) {
						SampleStream channel = sound.randomVoice;
						TileCache.streamMixer.removeChannel(channel);
						sound.randomVoice = null;
					}
				} else {
					// The first 64 units outside the box play at full volume. Example: range 640
					// and distance 320 give 256, so volume is 127 * 384 / 640 = 76.
					distance -= 64;
					if(~distance > -1) {
						distance = 0;
					}
					int volume = globalVolume * (sound.range - distance) / sound.range;
					if(sound.ambientVoice != null) {
						SampleStream channel = sound.ambientVoice;
						channel.setVolume(volume);
					} else if(sound.soundId >= 0) {
						SoundEffect soundEffect = SoundEffect.loadSoundEffect(SpriteLoader.soundEffectArchive, sound.soundId, 0);
						if(soundEffect != null) {
							RangeNode sample = soundEffect.toSoundSample();
							RangeNode pcm = sample.resample(PortConfig.resampler);
							SampleStream channel = SampleStream.create(pcm, 100, volume);
							// The looping channel is created only once, with loop count -1; later
							// calls only adjust its volume.
							channel.setLoopCount(-1);
							TileCache.streamMixer.addStream(channel);
							sound.ambientVoice = channel;
						}
					}
					if(sound.randomVoice != null) {
						SampleStream channel = sound.randomVoice;
						channel.setVolume(volume);
						// Once the channel is no longer linked, the field is cleared so that a
						// later call can start another random sound.
						if(!sound.randomVoice.isLinked((byte) - 121)) {
							sound.randomVoice = null;
						}
					} else if(sound.randomSoundIds != null && ~(sound.delayTimer -= ticks) >= -1) {
						int index = (int) (Math.random() * sound.randomSoundIds.length);
						SoundEffect soundEffect = SoundEffect.loadSoundEffect(SpriteLoader.soundEffectArchive, sound.randomSoundIds[index], 0);
						if(soundEffect != null) {
							RangeNode sample = soundEffect.toSoundSample();
							RangeNode pcm = sample.resample(PortConfig.resampler);
							SampleStream channel = SampleStream.create(pcm, 100, volume);
							channel.setLoopCount(0);
							TileCache.streamMixer.addStream(channel);
							// The next wait runs from minDelay up to, but not including, maxDelay;
							// for example, 100 and 200 give 100 to 199.
							sound.delayTimer = (int) (Math.random() * (sound.maxDelay - sound.minDelay)) + sound.minDelay;
							sound.randomVoice = channel;
						}
					}
				}
			}
		}
	}
}
