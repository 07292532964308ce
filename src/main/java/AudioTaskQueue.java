/*
 * Plays the mixed output through a Java Sound SourceDataLine as signed 16-bit little-endian PCM.
 * init must run first, since open builds the line from audioFormat. open sets bufferFrames, which
 * getPosition reads, and flushBuffer writes 256 frames of sampleBuffer through byteBuffer.
 */
import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioTaskQueue extends TaskQueue {
	public AudioFormat audioFormat;
	public SourceDataLine sourceLine;
	public byte[] byteBuffer;
	public int bufferFrames;
	
	@Override
	public int getPosition() {
		// Gives the frames still queued: the free bytes divided by 4 (stereo) or 2 (mono) bytes
		// per frame, taken from the line size. For example, stereo with 2048 frames and 4096 bytes
		// free gives 2048 - 1024 = 1024.
		return this.bufferFrames - (this.sourceLine.available() >> (AudioMode.stereo ? 2 : 1));
	}
	
	@Override
	public void close() {
		if (null != this.sourceLine) {
			this.sourceLine.close();
			this.sourceLine = null;
		}
	}
	
	@Override
	public void flushBuffer() {
		int size = 256;
		if (AudioMode.stereo) {
			size <<= 1;
		}
		
		for (int sampleIdx = 0; sampleIdx < size; ++sampleIdx) {
			int sample = this.sampleBuffer[sampleIdx];
			// clamp to the signed 24-bit range before taking the upper 16 bits
			if ((sample + 8388608 & ~0xffffff) != 0) {
				// sample >> 31 is 0 or -1, so this yields 0x7fffff or -0x800000.
				sample = 0x7fffff ^ sample >> 31;
			}
			// Writes bits 8-15 and then bits 16-23, the low byte first, as the little-endian
			// format requires.
			this.byteBuffer[sampleIdx * 2] = (byte) (sample >> 8);
			this.byteBuffer[sampleIdx * 2 + 1] = (byte) (sample >> 16);
		}
		// This is 256 frames: 1024 bytes in stereo and 512 in mono.
		this.sourceLine.write(this.byteBuffer, 0, size << 1);
	}
	
	@Override
	public void flush() {
		this.sourceLine.flush();
	}
	
	@Override
	public void init(final Component component) {
		this.audioFormat = new AudioFormat(MidiProgram.sampleRate, 16, AudioMode.stereo ? 2 : 1, true, false);
		this.byteBuffer = new byte[256 << (!AudioMode.stereo ? 1 : 2)];
	}
	
	@Override
	public void open(final int frames) throws LineUnavailableException {
		try {
			this.sourceLine = (SourceDataLine) AudioSystem
					.getLine(new DataLine.Info(lineClass == null
							? (lineClass = classForName("javax.sound.sampled.SourceDataLine"))
							: lineClass, this.audioFormat, frames << (AudioMode.stereo ? 2 : 1)));
			this.sourceLine.open();
			this.sourceLine.start();
			this.bufferFrames = frames;
		} catch (final LineUnavailableException e) {
			// bufferFrames is set only after the line has started. On failure the call rethrows
			// when ObjectDefinition.bitCount returns 1; otherwise it retries with the count from
			// AudioSettings.roundToPowerOfTwo.
			if (ObjectDefinition.bitCount(0xf0f0f0f, frames) == 1) {
				this.sourceLine = null;
				throw e;
			}
			this.open(AudioSettings.roundToPowerOfTwo(1457791400, frames));
		}
	}
	
	public static Class lineClass;

	public static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
	
	
	
}
