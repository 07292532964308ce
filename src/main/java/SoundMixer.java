import java.io.IOException;

/**
 * Disk store of one data-store index: files live in 520-byte sectors of the data file, which all
 * stores share, and the index file holds one 6-byte entry per file id.
 * <pre>
 * index entry (at 6 * id): u24 file size, u24 first sector
 * sector (at 520 * n):     u16 file id, u16 part, u24 next sector (0 = last), u8 store id,
 *                          then 512 data bytes
 * </pre>
 * Sector 0 is never used. Reads and writes lock the shared data file, since the disk thread and
 * the main thread use the same stores.
 */
public class SoundMixer {
	public int storeId;
	public CacheFile dataFile;
	public CacheFile indexFile;
	public int maxSize;
	public byte[] sectorBuffer = new byte[520];

	public static int activeCount;
	public static AbstractRenderer buffer;
	public static GameString categoryOneAltTag;
	public static GameString categorySixTag;
	public static int[] mapIconX = new int[1000];
	public static GameString nameA = ActionHandler.createEncodedText("backbase1", -127);
	public static int pendingCount;
	public static GameString stage140Text;
	public static int systemUpdateTimer;
	public static TileInfo[] tileInfoArray;

	public SoundMixer(int storeId, CacheFile dataFile, CacheFile indexFile, int maxSize) {
		this.storeId = storeId;
		this.dataFile = dataFile;
		this.indexFile = indexFile;
		this.maxSize = maxSize;
	}

	/** The file's bytes, or null when it is absent or its sectors do not check out. */
	public byte[] read(int guard, int id) {
		synchronized (dataFile) {
			try {
				if (indexFile.getMaxWritten(-1) < 6L * id + 6L) {
					return null;
				}
				indexFile.setFilePointer((byte) -40, 6L * id);
				indexFile.readBytes(6, (byte) 0, 0, sectorBuffer);
				int size = ((sectorBuffer[0] & 0xff) << 16) + ((sectorBuffer[1] & 0xff) << 8) + (sectorBuffer[2] & 0xff);
				int sector = ((sectorBuffer[3] & 0xff) << 16) + ((sectorBuffer[4] & 0xff) << 8) + (sectorBuffer[5] & 0xff);
				if (size < 0 || size > maxSize) {
					return null;
				}
				if (sector <= 0 || sector > dataFile.getMaxWritten(-1) / 520L) {
					return null;
				}
				byte[] data = new byte[size];
				int read = 0;
				int part = 0;
				while (read < size) {
					if (sector == 0) {
						return null;
					}
					int chunk = size - read;
					if (chunk > 512) {
						chunk = 512;
					}
					dataFile.setFilePointer((byte) -40, 520L * sector);
					dataFile.readBytes(chunk + 8, (byte) 0, 0, sectorBuffer);
					int sectorId = ((sectorBuffer[0] & 0xff) << 8) + (sectorBuffer[1] & 0xff);
					int sectorPart = ((sectorBuffer[2] & 0xff) << 8) + (sectorBuffer[3] & 0xff);
					int next = ((sectorBuffer[4] & 0xff) << 16) + ((sectorBuffer[5] & 0xff) << 8) + (sectorBuffer[6] & 0xff);
					int sectorStore = sectorBuffer[7] & 0xff;
					if (sectorId != (id & 0xffff) || sectorPart != part || sectorStore != (storeId & 0xff)) {
						return null;
					}
					if (next < 0 || next > dataFile.getMaxWritten(-1) / 520L) {
						return null;
					}
					System.arraycopy(sectorBuffer, 8, data, read, chunk);
					read += chunk;
					sector = next;
					part++;
				}
				return data;
			} catch (IOException e) {
				return null;
			}
		}
	}

	/** Stores the file, over its old sectors where it had some; false when that failed. */
	public boolean write(int length, byte[] data, int guard, int id) {
		synchronized (dataFile) {
			if (length < 0 || length > maxSize) {
				return false;
			}
			boolean written = write(id, data, length, true);
			if (!written) {
				written = write(id, data, length, false);
			}
			return written;
		}
	}

	public boolean write(int id, byte[] data, int length, boolean overwrite) {
		try {
			int sector;
			if (overwrite) {
				if (indexFile.getMaxWritten(-1) < 6L * id + 6L) {
					return false;
				}
				indexFile.setFilePointer((byte) -40, 6L * id);
				indexFile.readBytes(6, (byte) 0, 0, sectorBuffer);
				sector = ((sectorBuffer[3] & 0xff) << 16) + ((sectorBuffer[4] & 0xff) << 8) + (sectorBuffer[5] & 0xff);
				if (sector <= 0 || sector > dataFile.getMaxWritten(-1) / 520L) {
					return false;
				}
			} else {
				sector = freeSector();
			}
			sectorBuffer[0] = (byte) (length >> 16);
			sectorBuffer[1] = (byte) (length >> 8);
			sectorBuffer[2] = (byte) length;
			sectorBuffer[3] = (byte) (sector >> 16);
			sectorBuffer[4] = (byte) (sector >> 8);
			sectorBuffer[5] = (byte) sector;
			indexFile.setFilePointer((byte) -40, 6L * id);
			indexFile.writeBytes(sectorBuffer, (byte) -80, 6, 0);
			int done = 0;
			int part = 0;
			while (done < length) {
				int next = 0;
				if (overwrite) {
					// Follow the old chain while it lasts, checking each sector is this file's.
					dataFile.setFilePointer((byte) -40, 520L * sector);
					dataFile.readBytes(8, (byte) 0, 0, sectorBuffer);
					int sectorId = ((sectorBuffer[0] & 0xff) << 8) + (sectorBuffer[1] & 0xff);
					int sectorPart = ((sectorBuffer[2] & 0xff) << 8) + (sectorBuffer[3] & 0xff);
					next = ((sectorBuffer[4] & 0xff) << 16) + ((sectorBuffer[5] & 0xff) << 8) + (sectorBuffer[6] & 0xff);
					int sectorStore = sectorBuffer[7] & 0xff;
					if (sectorId != (id & 0xffff) || sectorPart != part || sectorStore != (storeId & 0xff)) {
						return false;
					}
					if (next < 0 || next > dataFile.getMaxWritten(-1) / 520L) {
						return false;
					}
				}
				if (next == 0) {
					overwrite = false;
					next = freeSector();
					if (next == sector) {
						next++;
					}
				}
				int chunk = length - done;
				if (chunk <= 512) {
					next = 0;
				} else {
					chunk = 512;
				}
				sectorBuffer[0] = (byte) (id >> 8);
				sectorBuffer[1] = (byte) id;
				sectorBuffer[2] = (byte) (part >> 8);
				sectorBuffer[3] = (byte) part;
				sectorBuffer[4] = (byte) (next >> 16);
				sectorBuffer[5] = (byte) (next >> 8);
				sectorBuffer[6] = (byte) next;
				sectorBuffer[7] = (byte) storeId;
				dataFile.setFilePointer((byte) -40, 520L * sector);
				dataFile.writeBytes(sectorBuffer, (byte) -80, 8, 0);
				dataFile.writeBytes(data, (byte) -80, chunk, done);
				done += chunk;
				sector = next;
				part++;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The first sector past the end of the data file (never sector 0). */
	public int freeSector() {
		int sector = (int) ((dataFile.getMaxWritten(-1) + 519L) / 520L);
		if (sector == 0) {
			sector = 1;
		}
		return sector;
	}

	public static void clearStatics(byte guard) {
		buffer = null;
		categoryOneAltTag = null;
		categorySixTag = null;
		nameA = null;
		stage140Text = null;
		tileInfoArray = null;
		mapIconX = null;
	}

	/**
	 * Makes the sound player for slot (0 music, 1 effects), kept frames ahead, and registers it
	 * with the sound system, whose thread the platform starts on first use. The player writes to a
	 * javax.sound line of its own (AudioTaskQueue); where none opens, to the stream of the
	 * platform's backend for this slot (StreamTaskQueue); where that fails too, the player stays
	 * silent: a plain TaskQueue, which mixes as a line would play and drops the samples.
	 */
	public static TaskQueue createPlayer(ServerRequest platform, int check, int slot, int frames, java.awt.Canvas canvas) {
		TaskQueue player = null;
		for (int kind = 0; player == null && kind < 3; kind++) {
			try {
				player = kind == 0 ? new AudioTaskQueue() : kind == 1 ? new StreamTaskQueue(platform, slot) : new TaskQueue();
				player.sampleBuffer = new int[AudioMode.stereo ? 512 : 256];
				player.baseLevel = frames;
				player.init(canvas);
				player.playbackPosition = Math.min(16384, (frames & ~1023) + 1024);
				player.open(player.playbackPosition);
			} catch (Throwable t) {
				player = null;
			}
		}
		if (ClientState.soundSystem == null) {
			ClientState.soundSystem = new ClientState();
			platform.startThread(10, ClientState.soundSystem, (byte) 0);
		}
		ClientState.soundSystem.queues[slot] = player;
		return player;
	}

	/**
	 * Builds a sprite from the first entry of the tables ChatLog.loadSprite has just decoded,
	 * then drops the tables.
	 */
	public static Sprite createSprite(int guard) {
		Sprite sprite = new Sprite();
		sprite.fullWidth = SpriteMetrics.maxWidth;
		sprite.fullHeight = ClientState.maxHeight;
		sprite.offsetX = SpriteLayout.offsetsX[0];
		sprite.offsetY = FogSettings.spriteOffsetsY[0];
		sprite.width = TileInfo.spriteWidths[0];
		sprite.height = ChatInput.spriteHeights[0];
		int size = sprite.width * sprite.height;
		byte[] indices = SpriteRenderer.spritePixels[0];
		sprite.pixels = new int[size];
		for (int i = 0; i < size; i++)
			sprite.pixels[i] = ClientState.palette[indices[i] & 0xff];
		LinkedQueue2.clearState(-89);
		return sprite;
	}

	/**
	 * Builds a palette sprite from the first entry of the decoded sprite tables, then drops the
	 * tables.
	 */
	public static IndexedSprite createIndexedSprite(int guard) {
		IndexedSprite sprite = new IndexedSprite();
		sprite.fullWidth = SpriteMetrics.maxWidth;
		sprite.fullHeight = ClientState.maxHeight;
		sprite.offsetX = SpriteLayout.offsetsX[0];
		sprite.offsetY = FogSettings.spriteOffsetsY[0];
		sprite.width = TileInfo.spriteWidths[0];
		sprite.height = ChatInput.spriteHeights[0];
		sprite.palette = ClientState.palette;
		sprite.pixels = SpriteRenderer.spritePixels[0];
		LinkedQueue2.clearState(-89);
		return sprite;
	}

	/**
	 * Runs each game tick. Plays the queued sound effects (packet 15, zone sounds, animation
	 * sounds) whose delay in ticks has run out, on the effects player, and drops them from the
	 * queue; and once a jingle has ended goes back to the current song.
	 */
	public static void processSounds(boolean flag) {
		for (int index = 0; index < Node.soundEffectCount; index++) {
			SoundEffect effect = Buffer.soundEffects[index];
			if (effect == null) {
				effect = SoundEffect.loadSoundEffect(SpriteLoader.soundEffectArchive, StringNode.soundEffectIds[index], 0);
				// Not fetched yet: tried again next tick.
				if (effect == null) {
					continue;
				}
				// The silence trimmed off the front, in 20 ms steps (one tick each), is waited
				// instead.
				DelayNode.soundEffectDelays[index] += effect.trimLeadingSilence();
				Buffer.soundEffects[index] = effect;
			}
			if (DelayNode.soundEffectDelays[index]-- > 0) {
				continue;
			}
			// Location 0 is a plain effect at the sound effect volume. Otherwise it is the x tile
			// in bits 16-23, the y tile in bits 8-15 and the range in tiles below: full area sound
			// volume on its tile, falling to none one tile past the range.
			int location = ClientState.soundEffectLocations[index];
			int volume;
			if (location == 0) {
				volume = ClientSettings.soundEffectVolume;
			} else {
				int dx = Math.abs((location >> 16 & 0xff) - TimerTask.localPlayer.tileX[0]);
				int dy = Math.abs((location >> 8 & 0xff) - TimerTask.localPlayer.tileY[0]);
				int reach = (location & 0xff) + 1;
				volume = AmbientSound.globalVolume * (reach - Math.max(dx, dy)) / reach;
			}
			if (volume > 0) {
				RangeNode sample = effect.toSoundSample().resample(PortConfig.resampler);
				SampleStream stream = SampleStream.create(sample, 100, volume);
				// The count is how many times it plays.
				stream.setLoopCount(Node.soundEffectLoops[index] - 1);
				TileCache.streamMixer.addStream(stream);
			}
			Node.soundEffectCount--;
			for (int later = index; later < Node.soundEffectCount; later++) {
				StringNode.soundEffectIds[later] = StringNode.soundEffectIds[later + 1];
				Buffer.soundEffects[later] = Buffer.soundEffects[later + 1];
				Node.soundEffectLoops[later] = Node.soundEffectLoops[later + 1];
				DelayNode.soundEffectDelays[later] = DelayNode.soundEffectDelays[later + 1];
				ClientState.soundEffectLocations[later] = ClientState.soundEffectLocations[later + 1];
			}
			index--;
		}
		if (ImageRenderer.jinglePlaying && !AnimatedObject.isStateActive(0)) {
			if (TileCache.musicVolume != 0 && ModelBuilder.currentSong != -1) {
				Loc.playSong(ModelBuilder.currentSong, 0, false, WindowFocus.store6, false, TileCache.musicVolume);
			}
			ImageRenderer.jinglePlaying = false;
		}
	}
}
