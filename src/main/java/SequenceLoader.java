public class SequenceLoader {
	public static Sprite cachedSprite;
	public static boolean forceReload;

	/**
	 * The sequence definition id (file id of group 12 of the config archive), decoded once and then
	 * kept in Sequence.cache. A missing file gives a definition with no frames.
	 * <p>
	 * Its opcodes, until a 0: 1 u16 frame count n, n ints (frame ids), n u16 (durations in
	 * cycles); 2 u16 frames to step back at the end (65535: none, the sequence ends); 3 u8
	 * priority; 4 u8 replay mode; 5 u8 type; 6 u8 move while animating; 7 u8 idle while
	 * animating; 8 n u24 frame sounds (after 1); 9 restart rather than continue (no value); 10
	 * u8 count, count u8 skeleton transforms (ascending) a movement playing beside keeps
	 * (Sequence.mask, which gets an end value above every transform).
	 */
	public static Sequence getSequence(int guard, int id) {
		// Cache first, so each id is decoded once.
		Sequence sequence = (Sequence) Sequence.cache.getEntry(false, id);
		if (sequence != null)
			return sequence;
		byte[] data = ConfigOptions.archive.getFile(5, 12, id);
		sequence = new Sequence();
		// -1 means no step back, the same value opcode 2's 65535 is turned into.
		sequence.loopBackFrames = -1;
		if (data != null) {
			Buffer buffer = new Buffer(data);
			// Reading stops at opcode 0. An opcode not listed reads no value, so the next byte is
			// taken as the next opcode.
			for (int opcode = buffer.readUByte((byte) -50); opcode != 0; opcode = buffer.readUByte((byte) -50)) {
				if (opcode == 1) {
					int count = buffer.readUnsignedShort(-4853);
					sequence.frameIds = new int[count];
					sequence.frameDurations = new int[count];
					// All frame ids come first, then all durations; they are not interleaved.
					for (int frame = 0; frame < count; frame++)
						sequence.frameIds[frame] = buffer.readInt((byte) 0);
					for (int frame = 0; frame < count; frame++)
						sequence.frameDurations[frame] = buffer.readUnsignedShort(-4853);
				} else if (opcode == 2) {
					sequence.loopBackFrames = buffer.readUnsignedShort(-4853);
					if (sequence.loopBackFrames == 65535)
						sequence.loopBackFrames = -1;
				} else if (opcode == 3)
					sequence.priority = buffer.readUByte((byte) -50);
				else if (opcode == 4)
					sequence.replayMode = buffer.readUByte((byte) -50);
				else if (opcode == 5)
					sequence.sequenceType = buffer.readUByte((byte) -50);
				else if (opcode == 6)
					sequence.moveWhileAnimating = buffer.readUByte((byte) -50);
				else if (opcode == 7)
					sequence.idleWhileAnimating = buffer.readUByte((byte) -50);
				else if (opcode == 8) {
					// Sized by the frame count, so opcode 8 needs opcode 1 before it; without it
					// frameIds is null and this throws.
					sequence.frameSounds = new int[sequence.frameIds.length];
					for (int frame = 0; frame < sequence.frameSounds.length; frame++)
						sequence.frameSounds[frame] = buffer.readMedium(true);
				} else if (opcode == 9)
					sequence.alwaysRestart = 1;
				else if (opcode == 10) {
					int count = buffer.readUByte((byte) -50);
					sequence.mask = new int[count + 1];
					for (int index = 0; index < count; index++)
						sequence.mask[index] = buffer.readUByte((byte) -50);
					// 9999999 lies above any u8 transform (at most 255), so a scan of the mask
					// stops there.
					sequence.mask[count] = 9999999;
				}
			}
		}
		// A missing file, or one without opcode 1, still gives empty arrays rather than null.
		if (sequence.frameIds == null) {
			sequence.frameIds = new int[0];
			sequence.frameDurations = new int[0];
		}
		// Cached even when the file was missing, so that id is not looked up again.
		Sequence.cache.putEntry(0, sequence, id);
		return sequence;
	}
}
