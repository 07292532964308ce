/**
 * Reads a standard MIDI file (MThd header, MTrk chunks, running status, tempo meta events) one
 * event at a time, track by track. Times are kept in microseconds times the division, so that
 * tickToMicros(tick) / division is microseconds (MidiSynthesizer compares them with
 * division * 1000000 / sampleRate per sample).
 */
public class MidiTrack {
	public byte[] data;
	/** Ticks per quarter note, from the header. */
	public int division;
	/** Start offset of each track's event data. */
	public int[] trackStarts;
	/** Saved read offset of each track; -1 once the track has ended. */
	public int[] trackPositions;
	/** Tick of each track's next event. */
	public int[] trackTicks;
	/** Running status of each track. */
	public int[] runningStatus;
	/** Read offset of the loaded track. */
	public int position;
	/** Index of the loaded track. */
	public int currentTrack;
	/** Microseconds per quarter note, and the tick and time at which it took effect. */
	public int tempo;
	public int tempoTick;
	public long tempoMicros;

	public MidiTrack() {
	}

	public MidiTrack(byte[] data) {
		load(data);
	}

	public void load(byte[] data) {
		this.data = data;
		// Track count at byte 10 and division at 12, after "MThd", the header length and the
		// format.
		position = 10;
		int trackCount = readShort();
		division = readShort();
		// Skips the header chunk by its length at byte 4; with the usual length 6 the next chunk
		// is at 14.
		position = 8 + readIntAt(4);
		trackStarts = new int[trackCount];
		for (int track = 0; track < trackCount; track++) {
			// Skips chunks that are not MTrk ("MTrk" is 0x4d54726b).
			while (true) {
				int type = readIntAt(position);
				int length = readIntAt(position + 4);
				position += 8;
				if (type == 0x4d54726b) {
					trackStarts[track] = position;
					position += length;
					break;
				}
				position += length;
			}
		}
		trackPositions = new int[trackCount];
		trackTicks = new int[trackCount];
		runningStatus = new int[trackCount];
		// Each track waits before its first delta time until restart reads it.
		rewind(0L);
	}

	public void clear() {
		data = null;
		trackStarts = null;
		trackPositions = null;
		trackTicks = null;
		runningStatus = null;
	}

	public boolean isLoaded() {
		return data != null;
	}

	public int trackCount() {
		return trackPositions.length;
	}

	public void loadTrackPosition(int track) {
		currentTrack = track;
		position = trackPositions[track];
	}

	public void saveTrackPosition(int track) {
		trackPositions[track] = position;
	}

	/** Adds the delta time at the read position to the track's tick. */
	public void readDeltaTime(int track) {
		trackTicks[track] += readVariableLength();
	}

	/**
	 * Reads one event of the loaded track. A channel message comes back as status | data1 << 8 |
	 * data2 << 16; the end of the track as 1; any other event (meta, sysex) as 0, after it has
	 * been applied (tempo) or skipped.
	 */
	public int readMessage(int track) {
		int status = data[position] & 0xff;
		// A data byte first means running status: the track's last status is reused and the byte
		// stays unread.
		if (status < 0x80) {
			status = runningStatus[track];
		} else {
			position++;
		}
		if (status == 0xff) {
			int type = data[position++] & 0xff;
			int length = readVariableLength();
			if (type == 0x2f) {
				position += length;
				return 1;
			}
			if (type == 0x51) {
				// Bytes 07 A1 20 give 500000.
				int newTempo = (data[position] & 0xff) << 16 | (data[position + 1] & 0xff) << 8 | data[position + 2] & 0xff;
				int tick = trackTicks[track];
				// Time up to this tick stays at the old tempo; later ticks count from here at the
				// new one.
				tempoMicros = tickToMicros(tick);
				tempoTick = tick;
				tempo = newTempo;
			}
			position += length;
			return 0;
		}
		if (status == 0xf0 || status == 0xf7) {
			position += readVariableLength();
			return 0;
		}
		// Only channel messages set running status; meta and sysex events returned above.
		runningStatus[track] = status;
		int message = status | (data[position++] & 0xff) << 8;
		int kind = status & 0xf0;
		// Program change and channel pressure carry one data byte, the others two.
		if (kind != 0xc0 && kind != 0xd0) {
			message |= (data[position++] & 0xff) << 16;
		}
		return message;
	}

	/** Marks the loaded track as ended; saveTrackPosition then stores the mark. */
	public void markTrackEnded() {
		position = -1;
	}

	public boolean allTracksEnded() {
		for (int track = 0; track < trackPositions.length; track++) {
			if (trackPositions[track] >= 0)
				return false;
		}
		return true;
	}

	/** The track that has not ended with the earliest next event (the lowest index on a tie). */
	public int nextTrackIndex() {
		// With every track ended, the loaded track comes back.
		int best = currentTrack;
		int bestTick = Integer.MAX_VALUE;
		for (int track = 0; track < trackTicks.length; track++) {
			if (trackPositions[track] >= 0 && trackTicks[track] < bestTick) {
				best = track;
				bestTick = trackTicks[track];
			}
		}
		return best;
	}

	/**
	 * Starts every track again from its beginning, with tick 0 at the time given, and reads each
	 * track's first delta time.
	 */
	public void restart(long micros) {
		rewind(micros);
		for (int track = 0; track < trackStarts.length; track++) {
			loadTrackPosition(track);
			readDeltaTime(track);
			saveTrackPosition(track);
		}
	}

	/**
	 * Puts every track back at its beginning (tick 0, before its first delta time), with tick 0 at
	 * the time given and the default tempo of 120 quarter notes a minute.
	 */
	public void rewind(long micros) {
		for (int track = 0; track < trackStarts.length; track++) {
			trackPositions[track] = trackStarts[track];
			trackTicks[track] = 0;
			runningStatus[track] = 0;
		}
		tempo = 500000;
		tempoTick = 0;
		tempoMicros = micros;
	}

	public long tickToMicros(int tick) {
		// Tempo 500000 and 96 ticks past tempoTick give 48000000, which divided by division 96 is
		// 500000 microseconds.
		return tempoMicros + (long) (tick - tempoTick) * (long) tempo;
	}

	public static void clearStatics() {
	}

	public int readShort() {
		int value = (data[position] & 0xff) << 8 | data[position + 1] & 0xff;
		position += 2;
		return value;
	}

	public int readIntAt(int offset) {
		return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
				| data[offset + 3] & 0xff;
	}

	public int readVariableLength() {
		int value = 0;
		int b;
		do {
			b = data[position++] & 0xff;
			// Seven bits a byte, high bit set to continue: 81 00 gives 128.
			value = value << 7 | b & 0x7f;
		} while ((b & 0x80) != 0);
		return value;
	}
}
