/**
 * Holds up to 10 tones plus a start and end offset in milliseconds, and renders them as 8-bit
 * samples at 22050 per second. The Buffer constructor fills slots in order, leaving a slot null
 * when its first byte is 0. mixTones synthesizes each tone at its start position and adds them
 * with clipping. toSoundSample wraps the mix, with the offsets converted to sample positions.
 */
public class SoundEffect {

	public PlayerList[] tones;
	public int startOffset;
	public int endOffset;

	public SoundEffect() {
		tones = new PlayerList[10];
	}

	public RangeNode toSoundSample() {
		byte[] sampleBuffer = mixTones();
		return new RangeNode(22050, sampleBuffer, 22050 * startOffset / 1000, 22050 * endOffset / 1000);
	}

	public int trimLeadingSilence() {
		int min = 9999999;
		for (int index = 0; index < 10; index++) {
			// Finds the earliest start in 20 ms steps; the offset range counts only if non-empty.
			// Example: tones at 45 and 100 give 2, moving them to 5 and 60.
			if (tones[index] != null && tones[index].startPosition / 20 < min) {
				min = tones[index].startPosition / 20;
			}
		}

		if (startOffset < endOffset && startOffset / 20 < min) {
			min = startOffset / 20;
		}

		if (min != 9999999 && min != 0) {
			for (int index = 0; index < 10; index++) {
				if (tones[index] != null) {
					tones[index].startPosition -= min * 20;
				}
			}

			if (startOffset < endOffset) {
				startOffset -= min * 20;
				endOffset -= min * 20;
			}

			return min;
		}
		return 0;
	}

	public byte[] mixTones() {
		int length = 0;
		for (int index = 0; index < 10; index++) {
			if (tones[index] != null && tones[index].duration + tones[index].startPosition > length) {
				length = tones[index].duration + tones[index].startPosition;
			}
		}

		if (length == 0) {
			return new byte[0];
		}

		byte[] buffer = new byte[length * 22050 / 1000];
		for (int index = 0; index < 10; index++) {
			if (tones[index] != null) {
				int sampleCount = tones[index].duration * 22050 / 1000;
				int startSample = tones[index].startPosition * 22050 / 1000;
				int[] synthesized = tones[index].synthesize(sampleCount, tones[index].duration);
				for (int sample = 0; sample < sampleCount; sample++) {
					int level = buffer[sample + startSample] + (synthesized[sample] >> 8);
					// A sum outside -128 to 127 clamps: level >> 31 is 0 or -1, so XOR 0x7f gives
					// 127 or -128.
					if ((level + 128 & ~0xff) != 0) {
						level = level >> 31 ^ 0x7f;
					}

					buffer[sample + startSample] = (byte) level;
				}
			}
		}

		return buffer;
	}

	public static SoundEffect loadSoundEffect(Archive archive, int type, int index) {
		byte[] data = archive.getFile(5, type, index);
		if (data == null) {
			return null;
		}
		return new SoundEffect(new Buffer(data));
	}

	public SoundEffect(Buffer buf) {
		tones = new PlayerList[10];
		for (int index = 0; index < 10; index++) {
			int marker = buf.readUByte((byte) -50);
			if (marker != 0) {
				// Steps back so readSound also reads the nonzero marker byte.
				buf.position--;
				tones[index] = new PlayerList();
				tones[index].readSound(buf);
			}
		}

		startOffset = buf.readUnsignedShort(-4853);
		endOffset = buf.readUnsignedShort(-4853);
	}
}
