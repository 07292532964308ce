import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A song through the client's own synthesizer, and a sound effect through SoundEffect, each mixed
 * by a player the way the sound thread mixes: the samples handed over are not silent. The data is
 * built here in the formats the client's decoders read.
 */
public class SoundTest {

	/** Archive groups held in memory, one file (file 0) each. */
	static class MemoryArchive extends Archive {
		Map<Integer, byte[]> groups = new HashMap<>();

		MemoryArchive() {
			super(false, false);
		}

		@Override
		public void requestFile(byte guard, int group) {
		}

		@Override
		public byte[] getFile(int guard, int group, int file) {
			return file == 0 ? groups.get(group) : null;
		}

		@Override
		public int getGroupCount(byte guard) {
			return 1 + groups.keySet().stream().max(Integer::compare).orElse(0);
		}

		@Override
		public int getFileCount(byte guard, int group) {
			return groups.containsKey(group) ? 1 : 0;
		}
	}

	static void u8(ByteArrayOutputStream out, int... values) {
		for (int value : values)
			out.write(value);
	}

	static void u16(ByteArrayOutputStream out, int value) {
		u8(out, value >> 8, value & 0xff);
	}

	static void u32(ByteArrayOutputStream out, int value) {
		u16(out, value >>> 16);
		u16(out, value & 0xffff);
	}

	/** An envelope: form, start, end, then (time, level) points. */
	static void envelope(ByteArrayOutputStream out, int form, int start, int end, int... points) {
		u8(out, form);
		u32(out, start);
		u32(out, end);
		u8(out, points.length / 2);
		for (int value : points)
			u16(out, value);
	}

	/** One tone: a square wave of frequency Hz at full volume for duration ms, then no loop. */
	static byte[] soundEffect(int frequency, int duration) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		envelope(out, 1, frequency, frequency, 0, 0, 65535, 0);
		envelope(out, 0, 0, 0, 0, 65535, 65535, 65535);
		u8(out, 0, 0, 0); // no vibrato, tremolo or gate
		u8(out, 100, 0, 0); // one voice: volume 100, pitch shift 0, delay 0
		u8(out, 0); // end of voices
		u8(out, 0, 0); // no reverb
		u16(out, duration);
		u16(out, 0); // start
		u8(out, 0); // no filter
		for (int slot = 1; slot < 10; slot++)
			u8(out, 0);
		u16(out, 0); // loop start, end (ms)
		u16(out, 0);
		return out.toByteArray();
	}

	/** Packs bits least significant first, as VorbisDecoder reads them. */
	static class Bits {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int current;
		int count;

		Bits put(int value, int bits) {
			for (int bit = 0; bit < bits; bit++) {
				current |= (value >>> bit & 1) << count;
				if (++count == 8) {
					out.write(current);
					current = count = 0;
				}
			}
			return this;
		}

		byte[] bytes() {
			if (count > 0)
				put(0, 8 - count);
			return out.toByteArray();
		}
	}

	/** A codebook of one dimension and two entries of code length 1. */
	static void codebook(Bits bits, boolean values) {
		bits.put(0, 24).put(1, 16).put(2, 24).put(0, 1).put(0, 1).put(0, 5).put(0, 5);
		if (!values) {
			bits.put(0, 4);
			return;
		}
		// Lookup type 1: minimum -1, delta 1 (21-bit mantissa 2^20, exponent 768 = 2^-20), two
		// 2-bit values 0 and 2: entry 0 is -1, entry 1 is +1.
		bits.put(1, 4).put(0x80000000 | 768 << 21 | 1 << 20, 32).put(768 << 21 | 1 << 20, 32).put(1, 4).put(0, 1).put(0, 2).put(2, 2);
	}

	/**
	 * The vorbis setup (group 0 of the sample store): blocks of 256, a class book and a value
	 * book, one floor of just its two end points, one residue over the 128 coefficients with the
	 * value book in its first pass, one mapping, one short-block mode.
	 */
	static byte[] vorbisSetup() {
		Bits bits = new Bits().put(8, 4).put(8, 4).put(1, 8);
		codebook(bits, false);
		codebook(bits, true);
		bits.put(0, 6).put(0, 16); // one time entry
		bits.put(0, 6).put(1, 16).put(0, 5).put(0, 2).put(7, 4); // floor: no partitions, x 0 and 128
		bits.put(0, 6).put(1, 16).put(0, 24).put(128, 24).put(127, 24).put(0, 6).put(0, 8).put(1, 3).put(0, 1).put(1, 8);
		bits.put(0, 6).put(0, 16).put(0, 1).put(0, 1).put(0, 2).put(0, 8).put(0, 8).put(0, 8); // mapping
		bits.put(0, 6).put(0, 1).put(0, 16).put(0, 16).put(0, 8); // mode
		return bits.bytes();
	}

	/** A vorbis sample: its header, then packets of floor level 220 and residue +-1. */
	static byte[] vorbisSample(int packets) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		u32(out, 22050);
		u32(out, (packets - 1) * 128); // sample count: each packet after the first adds 128
		u32(out, 0); // loop start
		u32(out, 0); // loop end
		u32(out, packets);
		for (int packet = 0; packet < packets; packet++) {
			Bits bits = new Bits().put(0, 1).put(1, 1).put(220, 8).put(220, 8).put(0, 1);
			for (int index = 0; index < 128; index++)
				bits.put((index * 7 + packet) % 3 == 0 ? 1 : 0, 1);
			byte[] data = bits.bytes();
			u8(out, data.length);
			out.write(data, 0, data.length);
		}
		return out.toByteArray();
	}

	/**
	 * A patch playing synthFile (a synthesized effect) below note 72 and vorbisFile (a vorbis
	 * sample) from 72 up, each at its own rate on note 60, not looped: a sample id is
	 * (file << 2 | kind) + 1, kind 0 synthesized and 1 vorbis.
	 */
	static byte[] patch(int synthFile, int vorbisFile) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		u8(out, 0, 0); // no exclusive class runs; class value 0 (none)
		u8(out, 0, 0); // no pan runs; pan value 0 (centre)
		u8(out, 0); // no envelope set runs
		u8(out, 0, 0); // the one envelope set: no volume, no release envelope
		u8(out, 0, 0); // no volume or pan curve
		u8(out, 72, 0); // sample runs: 72 notes, then the rest
		for (int note = 0; note < 128; note++)
			u8(out, 0); // root offsets, low bytes (deltas)
		u8(out, 60);
		for (int note = 1; note < 128; note++)
			u8(out, 0); // high bytes: 60 << 8 for every note
		u16(out, (synthFile << 2) + 1);
		u16(out, (vorbisFile << 2 | 1) + 1);
		u8(out, 99, 99); // volume 100 for each run
		u8(out, 127); // envelope length 128
		u8(out, 0); // no decay
		u8(out, 0); // no vibrato
		return out.toByteArray();
	}

	/**
	 * One track: notes 60 and 72 on at velocity 100, off 96 ticks later, then its end; 96 ticks
	 * a beat.
	 */
	static byte[] song() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		u8(out, 0x00, 0x00, 0x01, 0x01, 0x07); // opcodes: on, on, off, off, end (channel 0)
		u8(out, 0, 0, 96, 0, 0); // delta times
		u8(out, 60, 12, -12 & 0xff, 12); // note numbers (deltas)
		u8(out, 100, 0); // note on velocities (deltas)
		u8(out, 64, 0); // note off velocities (deltas)
		u8(out, 1); // track count
		u16(out, 96); // ticks per beat
		return out.toByteArray();
	}

	/** Mixes frames frames through a player the way the sound thread does; the peak sample. */
	static int peak(SoundStream source, int frames) {
		TaskQueue player = new TaskQueue();
		player.setSource(source, 6617);
		int[] buffer = new int[AudioMode.stereo ? 512 : 256];
		int peak = 0;
		for (int done = 0; done < frames; done += 256) {
			player.mix(buffer, 256);
			for (int sample : buffer)
				peak = Math.max(peak, Math.abs(sample));
		}
		return peak;
	}

	@BeforeEach
	public void mono() {
		BitMath2.configureAudio(22050, 2, (byte) 102, false);
	}

	@Test
	public void songThroughTheSynthesizerIsNotSilent() {
		MemoryArchive patches = new MemoryArchive();
		patches.groups.put(0, patch(1, 1));
		MemoryArchive effects = new MemoryArchive();
		effects.groups.put(1, soundEffect(220, 1000));
		MemoryArchive samples = new MemoryArchive();
		samples.groups.put(0, vorbisSetup());
		samples.groups.put(1, vorbisSample(9));
		MidiSong song = new MidiSong(new Buffer(song()));
		MidiSynthesizer synthesizer = new MidiSynthesizer();
		MembersFlag loader = new MembersFlag(effects, samples);
		// As the music's loading step does once a tick: at most a second of samples a call.
		int calls = 1;
		while (!synthesizer.loadInstruments(patches, false, 22050, loader, song) && calls < 10)
			calls++;
		assertTrue(calls == 2);
		// The vorbis sample decoded for note 72 is not silent either.
		int vorbisPeak = 0;
		for (byte value : ((InstrumentPatch) synthesizer.patches.get(false, 0)).samples[72].data)
			vorbisPeak = Math.max(vorbisPeak, Math.abs(value));
		assertTrue(vorbisPeak > 50);
		synthesizer.start(song, false, -118);
		assertTrue(synthesizer.isPlaying(true));
		// A full-scale 8-bit sample at volume 65536 reaches 2^23; this note is well above 1/100 of it.
		assertTrue(peak(synthesizer, 11025) > 100000);
		// Half a second at 96 ticks a beat and 120 beats a minute: the song has ended.
		peak(synthesizer, 11025);
		assertTrue(!synthesizer.isPlaying(true));
	}

	@Test
	public void soundEffectIsNotSilent() {
		SoundEffect effect = new SoundEffect(new Buffer(soundEffect(440, 200)));
		RangeNode sample = effect.toSoundSample().resample(new TimerTask(22050, MidiProgram.sampleRate));
		int samplePeak = 0;
		for (byte value : sample.data)
			samplePeak = Math.max(samplePeak, Math.abs(value));
		assertTrue(samplePeak > 100);
		StreamQueue effects = new StreamQueue();
		SampleStream stream = SampleStream.create(sample, 100, 127);
		effects.addStream(stream);
		assertTrue(peak(effects, 2048) > 100000);
		// 200 ms played through, the stream has ended and left the queue.
		peak(effects, 4096);
		assertTrue(stream.isFinished() && !stream.isLinked((byte) -121));
	}

	@Test
	public void aPlacedObjectsSoundFollowsTheVarpThatMorphsIt() {
		// the object shows its morph 1 (sound 7) while varp 5 is 1, nothing while it is 0
		LocDefinition morph = new LocDefinition();
		morph.ambientSoundId = 7;
		CacheHolder.definitionCache.putEntry(0, morph, 2);
		LocDefinition placed = new LocDefinition();
		placed.childIds = new int[] { -1, 2 };
		placed.varpId = 5;
		ConnectAttempts.clientVarps[5] = 0;
		MembersFlag.addSpawnEntity(0, true, 0, 10, 10, placed);
		AmbientSound sound = (AmbientSound) ServerLink.ambientSounds.startBackward(false);
		assertTrue(sound.soundId == -1);
		// a config packet sets the varp, and applyConfig refreshes the placed sounds first
		ConnectAttempts.clientVarps[5] = 1;
		TileCache.refreshAmbientSounds((byte) 115);
		assertTrue(sound.soundId == 7);
	}

	@Test
	public void anAreaSoundOnThePlayersTileIsHeard() {
		MemoryArchive effects = new MemoryArchive();
		effects.groups.put(1, soundEffect(440, 200));
		SpriteLoader.soundEffectArchive = effects;
		PortConfig.resampler = new TimerTask(22050, MidiProgram.sampleRate);
		TileCache.streamMixer = new StreamQueue();
		AmbientSound.globalVolume = 127;
		TimerTask.localPlayer = new Player();
		TimerTask.localPlayer.tileX[0] = 50;
		TimerTask.localPlayer.tileY[0] = 60;
		// the player's own animation frame sounds effect 1, once, with range 0
		Sequence sequence = new Sequence();
		sequence.frameSounds = new int[] { 1 << 8 | 1 << 4 };
		Node.soundEffectCount = 0;
		ModelPool.queueFrameSound(0, (byte) -39, 50 * 128 + 64, 60 * 128 + 64, sequence);
		SoundMixer.processSounds(false);
		assertTrue(Node.soundEffectCount == 0);
		assertTrue(peak(TileCache.streamMixer, 2048) > 100000);
	}
}
