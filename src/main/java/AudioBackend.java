import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * The platform's sound output (ServerRequest.getAudioBackend), the one StreamTaskQueue writes
 * through: one javax.sound line for each stream (0 music, 1 effects), all in the format init
 * sets. A stream's samples come 256 frames at a time in the player's 24-bit scale.
 */
public class AudioBackend {
	/** The platform keeps one backend, so every StreamTaskQueue reaches the same lines. */
	public static AudioBackend platformBackend;
	public AudioFormat format;
	public boolean stereo;
	public SourceDataLine[] lines = new SourceDataLine[2];
	public int[] lineFrames = new int[2];
	public byte[] bytes;

	public void init(int sampleRate, boolean stereo, java.awt.Component component, int guard) throws Exception {
		this.stereo = stereo;
		this.format = new AudioFormat(sampleRate, 16, stereo ? 2 : 1, true, false);
		// Room for 256 frames of 16-bit samples: 512 bytes mono, 1024 stereo.
		this.bytes = new byte[256 << (stereo ? 2 : 1)];
	}

	/** Opens the stream's line with room for frames frames, and starts it. */
	public void open(int stream, int guard, int frames) throws Exception {
		// The size is in bytes, 2 per mono frame and 4 per stereo frame; getPosition converts back
		// on the same scale.
		SourceDataLine line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, this.format,
				frames << (this.stereo ? 2 : 1)));
		line.open();
		line.start();
		this.lines[stream] = line;
		this.lineFrames[stream] = frames;
	}

	/**
	 * Writes 256 frames: each sample is clamped to the signed 24-bit range and its upper 16 bits
	 * go out low byte first.
	 */
	public void write(int stream, int[] samples) {
		// Stereo samples come interleaved, so 256 frames are 512 ints.
		int size = this.stereo ? 512 : 256;
		for (int index = 0; index < size; index++) {
			int sample = samples[index];
			// True outside -8388608..8388607; the sample then clamps to 8388607, or to -8388608
			// when negative (sample >> 31 is -1).
			if ((sample + 8388608 & ~0xffffff) != 0) {
				sample = 0x7fffff ^ sample >> 31;
			}
			// Bits 8..23 form the 16-bit little-endian sample the format asks for.
			this.bytes[index * 2] = (byte) (sample >> 8);
			this.bytes[index * 2 + 1] = (byte) (sample >> 16);
		}
		this.lines[stream].write(this.bytes, 0, size << 1);
	}

	public void flush(int stream, int guard) {
		this.lines[stream].flush();
	}

	/** The frames still queued on the stream's line. */
	public int getPosition(byte guard, int stream) {
		// available() counts free bytes; turned into frames, it is taken from the line's size in
		// frames.
		return this.lineFrames[stream] - (this.lines[stream].available() >> (this.stereo ? 2 : 1));
	}

	public void close(int stream, byte guard) {
		if (this.lines[stream] != null) {
			this.lines[stream].close();
			this.lines[stream] = null;
		}
	}
}
