/**
 * Decodes stored Vorbis audio into signed 8-bit samples. A shared setup file, archive file 5/0/0,
 * is parsed once into static codebook, floor, residue, mapping and mode tables, plus twiddle and
 * bit-reverse tables for both block sizes. Each instance holds one sound's header fields and its
 * raw packets. decodeToSamples feeds those packets in order through decodePacket, which reads bits
 * with a static cursor, inverse-transforms and windows into static buffers, and overlap-adds with
 * the block kept from the previous call. The cursor, tables and overlap state are all static, so
 * setup must load before any packet is decoded, and decodes of different sounds must not
 * interleave.
 */
public class VorbisDecoder {

	/**
	 * Set by ensureSetup after readSetup finishes, so the setup file is parsed only once.
	 */
	public static boolean setupLoaded = false;

	/**
	 * Returns false while file 5/0/0 is not yet available, leaving setupLoaded false so a later
	 * call tries again.
	 */
	public static boolean ensureSetup(Archive archive) {
		if (!setupLoaded) {
			byte[] setupData = archive.getFile(5, 0, 0);
			if (setupData == null) {
				return false;
			}
			readSetup(setupData);
			setupLoaded = true;
		}
		return true;
	}

	/**
	 * Returns null when setup is still missing, after asking the archive for this group and file,
	 * or when the sound's own data is absent; otherwise parses that data as a new instance.
	 */
	public static VorbisDecoder load(Archive archive, int group, int file) {
		if (!ensureSetup(archive)) {
			archive.requestFile((byte) 43, group, file);
			return null;
		}
		byte[] data = archive.getFile(5, group, file);
		if (data == null) {
			return null;
		}
		return new VorbisDecoder(data);
	}

	public int sampleRate;

	public int sampleCount;

	public int channelCount;

	public int startOffset;

	/**
	 * True when the stored offset was negative; startOffset then holds its bitwise complement.
	 */
	public boolean startOffsetNegated;

	/**
	 * Filled by readHeader; decodePacket reads one entry per call, by index.
	 */
	public byte[][] packets;

	/**
	 * Shared bit cursor: setSource points it at a buffer, and readBit and readBits advance it, so
	 * every reader in a setup or packet parse consumes from the same position.
	 */
	public static byte[] source;

	public static int bytePosition;

	public static int bitPosition;

	public static void setSource(byte[] data, int position) {
		VorbisDecoder.source = data;
		VorbisDecoder.bytePosition = position;
		VorbisDecoder.bitPosition = 0;
	}

	// Reads bits least-significant first
	public static int readBit() {
		int bit = VorbisDecoder.source[VorbisDecoder.bytePosition] >> VorbisDecoder.bitPosition & 0x1;
		VorbisDecoder.bitPosition++;
		// When bitPosition reaches 8, the shift by 3 adds one to bytePosition and the mask wraps
		// it to 0.
		VorbisDecoder.bytePosition += VorbisDecoder.bitPosition >> 3;
		VorbisDecoder.bitPosition &= 0x7;
		return bit;
	}

	/**
	 * Assembles count bits LSB-first across bytes: whole tails of bytes go in at a growing shift,
	 * then the low bits of the final byte. At bitPosition 6 with count 5, this byte's top 2 bits
	 * become bits 0-1, the next byte's low 3 bits become bits 2-4, and bitPosition ends at 3.
	 */
	public static int readBits(int count) {
		int value = 0;
		int shift = 0;
		while (count >= 8 - VorbisDecoder.bitPosition) {
			int available = 8 - VorbisDecoder.bitPosition;
			// The mask drops the sign bits that >> copies in from a negative byte.
			value += (VorbisDecoder.source[VorbisDecoder.bytePosition] >> VorbisDecoder.bitPosition & (1 << available) - 1) << shift;
			VorbisDecoder.bitPosition = 0;
			VorbisDecoder.bytePosition++;
			shift += available;
			count -= available;
		}
		// A count of 0 reads nothing and returns 0.
		if (count > 0) {
			value += (VorbisDecoder.source[VorbisDecoder.bytePosition] >> VorbisDecoder.bitPosition & (1 << count) - 1) << shift;
			VorbisDecoder.bitPosition += count;
		}
		return value;
	}

	// 21-bit mantissa, 10-bit exponent biased by 788, sign in the top bit
	public static float unpackFloat(int packed) {
		int mantissa = packed & 0x1FFFFF;
		int sign = packed & -2147483648;
		int exponent = (packed & 0x7FE00000) >> 21;
		if (sign != 0) {
			mantissa = -mantissa;
		}
		// An exponent field of 788 with mantissa 3 gives 3.0, and 789 gives 6.0; the sign bit
		// negates the magnitude rather than being read as two's complement.
		return (float) (mantissa * Math.pow(2.0, exponent - 788));
	}

	public static int shortBlockSize;

	public static int longBlockSize;

	/**
	 * decodePacket writes into currentOutput and keeps the last block in previousOutput, swapping
	 * the two on each call; both are sized for the long block, so either block size fits.
	 */
	public static float[] currentOutput;

	public static float[] previousOutput;

	/**
	 * The A tables hold blockSize/4 (cos, -sin) pairs of 4πi/n, B holds blockSize/4 (cos, sin)
	 * pairs of (2i+1)π/2n, and C holds blockSize/8 (cos, -sin) pairs of (4i+2)π/n, where n is
	 * blockSize.
	 */
	public static float[] shortTwiddleA;

	public static float[] shortTwiddleB;

	public static float[] shortTwiddleC;

	public static float[] longTwiddleA;

	public static float[] longTwiddleB;

	public static float[] longTwiddleC;

	/**
	 * Reversed indices for the blockSize/8 groups of 8 floats that the transform reorders.
	 */
	public static int[] shortBitReverse;

	public static int[] longBitReverse;

	public static Codebook[] codebooks;

	public static Floor[] floors;

	public static Residue[] residues;

	public static Mapping[] mappings;

	/**
	 * One entry per mode: blockFlags chooses long or short, and modeMappings gives the mapping
	 * index.
	 */
	public static boolean[] blockFlags;

	public static int[] modeMappings;

	/**
	 * Overlap state kept between decodePacket calls: the previous block's size (0 means none yet),
	 * how many of its samples past the midpoint still overlap, and whether it was silent.
	 */
	public static int previousBlockSize;

	public static int pendingOverlap;

	public static boolean previousSilent;

	public static void readSetup(byte[] data) {
		VorbisDecoder.setSource(data, 0);
		// The sizes are stored as 4-bit exponents, so 8 gives 256 and 11 gives 2048.
		VorbisDecoder.shortBlockSize = 1 << VorbisDecoder.readBits(4);
		VorbisDecoder.longBlockSize = 1 << VorbisDecoder.readBits(4);
		VorbisDecoder.currentOutput = new float[VorbisDecoder.longBlockSize];
		VorbisDecoder.previousOutput = new float[VorbisDecoder.longBlockSize];
		// Type 0 builds the short-block tables and type 1 the long-block ones.
		for (int type = 0; type < 2; type++) {
			int blockSize = type != 0 ? VorbisDecoder.longBlockSize : VorbisDecoder.shortBlockSize;
			int half = blockSize >> 1;
			int quarter = blockSize >> 2;
			int eighth = blockSize >> 3;
			float[] twiddleA = new float[half];
			for (int i = 0; i < quarter; i++) {
				twiddleA[2 * i] = (float) Math.cos(4.0 * i * 3.141592653589793 / blockSize);
				twiddleA[2 * i + 1] = -(float) Math.sin(4.0 * i * 3.141592653589793 / blockSize);
			}
			float[] twiddleB = new float[half];
			for (int i = 0; i < quarter; i++) {
				twiddleB[2 * i] = (float) Math.cos((2 * i + 1) * 3.141592653589793 / (2 * blockSize));
				twiddleB[2 * i + 1] = (float) Math.sin((2 * i + 1) * 3.141592653589793 / (2 * blockSize));
			}
			float[] twiddleC = new float[quarter];
			for (int i = 0; i < eighth; i++) {
				twiddleC[2 * i] = (float) Math.cos((4 * i + 2) * 3.141592653589793 / blockSize);
				twiddleC[2 * i + 1] = -(float) Math.sin((4 * i + 2) * 3.141592653589793 / blockSize);
			}
			int[] bitReverse = new int[eighth];
			// Each index below eighth is reversed within the bit width that floorLog2 returns for
			// eighth - 1.
			int bits = ColorDefinition.floorLog2(75, eighth - 1);
			for (int i = 0; i < eighth; i++) {
				bitReverse[i] = InstrumentPatch.reverseBits(bits, 0, i);
			}
			if (type != 0) {
				VorbisDecoder.longTwiddleA = twiddleA;
				VorbisDecoder.longTwiddleB = twiddleB;
				VorbisDecoder.longTwiddleC = twiddleC;
				VorbisDecoder.longBitReverse = bitReverse;
			} else {
				VorbisDecoder.shortTwiddleA = twiddleA;
				VorbisDecoder.shortTwiddleB = twiddleB;
				VorbisDecoder.shortTwiddleC = twiddleC;
				VorbisDecoder.shortBitReverse = bitReverse;
			}
		}
		// Counts are stored minus one, so these 8 bits give 1..256 codebooks and the 6-bit counts
		// below give 1..64. Each count is read right after the previous section's entries, so the
		// sections must stay in stream order.
		int codebookCount = VorbisDecoder.readBits(8) + 1;
		VorbisDecoder.codebooks = new Codebook[codebookCount];
		for (int i = 0; i < codebookCount; i++) {
			VorbisDecoder.codebooks[i] = new Codebook();
		}
		// time domain transform entries are read and ignored
		int timeCount = VorbisDecoder.readBits(6) + 1;
		for (int i = 0; i < timeCount; i++) {
			VorbisDecoder.readBits(16);
		}
		int floorCount = VorbisDecoder.readBits(6) + 1;
		VorbisDecoder.floors = new Floor[floorCount];
		for (int i = 0; i < floorCount; i++) {
			VorbisDecoder.floors[i] = new Floor();
		}
		int residueCount = VorbisDecoder.readBits(6) + 1;
		VorbisDecoder.residues = new Residue[residueCount];
		for (int i = 0; i < residueCount; i++) {
			VorbisDecoder.residues[i] = new Residue();
		}
		int mappingCount = VorbisDecoder.readBits(6) + 1;
		VorbisDecoder.mappings = new Mapping[mappingCount];
		for (int i = 0; i < mappingCount; i++) {
			VorbisDecoder.mappings[i] = new Mapping();
		}
		int modeCount = VorbisDecoder.readBits(6) + 1;
		VorbisDecoder.blockFlags = new boolean[modeCount];
		VorbisDecoder.modeMappings = new int[modeCount];
		// For each mode: a block flag bit, two skipped 16-bit fields, then an 8-bit mapping index.
		for (int i = 0; i < modeCount; i++) {
			VorbisDecoder.blockFlags[i] = VorbisDecoder.readBit() != 0;
			VorbisDecoder.readBits(16);
			VorbisDecoder.readBits(16);
			VorbisDecoder.modeMappings[i] = VorbisDecoder.readBits(8);
		}
	}

	/**
	 * Decodes one packet into currentOutput and returns the samples completed by overlapping it
	 * with the previous block, or null when no previous block exists.
	 */
	public float[] decodePacket(int packet) {
		VorbisDecoder.setSource(this.packets[packet], 0);
		// The first bit is read and discarded.
		VorbisDecoder.readBit();
		// The mode number takes as many bits as floorLog2 gives for modeCount - 1.
		int mode = VorbisDecoder.readBits(ColorDefinition.floorLog2(67, VorbisDecoder.modeMappings.length - 1));
		boolean longBlock = VorbisDecoder.blockFlags[mode];
		int blockSize = longBlock ? VorbisDecoder.longBlockSize : VorbisDecoder.shortBlockSize;
		boolean previousWindowLong = false;
		boolean nextWindowLong = false;
		// Only long blocks carry the neighbour-window flags; short blocks keep both false, which
		// leaves full half-block slopes below.
		if (longBlock) {
			previousWindowLong = VorbisDecoder.readBit() != 0;
			nextWindowLong = VorbisDecoder.readBit() != 0;
		}
		int half = blockSize >> 1;
		int leftStart;
		int leftEnd;
		int leftSize;
		// A long block next to a short one narrows that slope to the short half-size, centred at
		// blockSize/4: with 2048 and 256 this gives leftStart 448, leftEnd 576 and leftSize 128.
		if (longBlock && !previousWindowLong) {
			leftStart = (blockSize >> 2) - (VorbisDecoder.shortBlockSize >> 2);
			leftEnd = (blockSize >> 2) + (VorbisDecoder.shortBlockSize >> 2);
			leftSize = VorbisDecoder.shortBlockSize >> 1;
		} else {
			leftStart = 0;
			leftEnd = half;
			leftSize = blockSize >> 1;
		}
		int rightStart;
		int rightEnd;
		int rightSize;
		// Mirrors the left case: with the same sizes, rightStart is 1472 and rightEnd is 1600.
		if (longBlock && !nextWindowLong) {
			rightStart = blockSize - (blockSize >> 2) - (VorbisDecoder.shortBlockSize >> 2);
			rightEnd = blockSize - (blockSize >> 2) + (VorbisDecoder.shortBlockSize >> 2);
			rightSize = VorbisDecoder.shortBlockSize >> 1;
		} else {
			rightStart = half;
			rightEnd = blockSize;
			rightSize = blockSize >> 1;
		}
		Mapping mapping = VorbisDecoder.mappings[VorbisDecoder.modeMappings[mode]];
		// subclassBits indexes masterBooks to pick the floor; decode returning false marks the
		// packet silent.
		int mux = mapping.subclassBits;
		Floor floor = VorbisDecoder.floors[mapping.masterBooks[mux]];
		boolean silent = !floor.decode();
		// Each partition's residue decodes into the first half of currentOutput, and the silent
		// flag is passed through.
		for (int i = 0; i < mapping.partitionCount; i++) {
			VorbisDecoder.residues[mapping.subBooks[i]].decodeResidue(VorbisDecoder.currentOutput, half, silent);
		}
		if (!silent) {
			int floorSubmap = mapping.subclassBits;
			VorbisDecoder.floors[mapping.masterBooks[floorSubmap]].synthesize(VorbisDecoder.currentOutput, half);
		}
		if (silent) {
			// A silent block clears only the upper half and skips the transform and window; the
			// overlap-add below takes nothing from it.
			for (int i = blockSize >> 1; i < blockSize; i++) {
				VorbisDecoder.currentOutput[i] = 0.0F;
			}
		} else {
			// inverse MDCT
			int n2 = blockSize >> 1;
			int n4 = blockSize >> 2;
			int n8 = blockSize >> 3;
			float[] buffer = VorbisDecoder.currentOutput;
			for (int i = 0; i < n2; i++) {
				buffer[i] *= 0.5F;
			}
			for (int i = n2; i < blockSize; i++) {
				// The upper half becomes the negated mirror of the lower half; with blockSize 256,
				// buffer[128] = -buffer[127].
				buffer[i] = -buffer[blockSize - i - 1];
			}
			float[] twiddleA = longBlock ? VorbisDecoder.longTwiddleA : VorbisDecoder.shortTwiddleA;
			float[] twiddleB = longBlock ? VorbisDecoder.longTwiddleB : VorbisDecoder.shortTwiddleB;
			float[] twiddleC = longBlock ? VorbisDecoder.longTwiddleC : VorbisDecoder.shortTwiddleC;
			int[] bitReverse = longBlock ? VorbisDecoder.longBitReverse : VorbisDecoder.shortBitReverse;
			// First butterfly: values from the start and the mirrored end are subtracted and
			// rotated by twiddleA, and the results are stored in odd slots near the end.
			for (int i = 0; i < n4; i++) {
				float diff0 = buffer[4 * i] - buffer[blockSize - 4 * i - 1];
				float diff1 = buffer[4 * i + 2] - buffer[blockSize - 4 * i - 3];
				float wr = twiddleA[2 * i];
				float wi = twiddleA[2 * i + 1];
				buffer[blockSize - 4 * i - 1] = diff0 * wr - diff1 * wi;
				buffer[blockSize - 4 * i - 3] = diff0 * wi + diff1 * wr;
			}
			// Second butterfly: sums go to the upper half, and differences are rotated by twiddleA
			// read backwards from n2 - 4 into the lower half.
			for (int i = 0; i < n8; i++) {
				float a0 = buffer[n2 + 3 + 4 * i];
				float a1 = buffer[n2 + 1 + 4 * i];
				float b0 = buffer[4 * i + 3];
				float b1 = buffer[4 * i + 1];
				buffer[n2 + 3 + 4 * i] = a0 + b0;
				buffer[n2 + 1 + 4 * i] = a1 + b1;
				float wr = twiddleA[n2 - 4 - 4 * i];
				float wi = twiddleA[n2 - 3 - 4 * i];
				buffer[4 * i + 3] = (a0 - b0) * wr - (a1 - b1) * wi;
				buffer[4 * i + 1] = (a1 - b1) * wr + (a0 - b0) * wi;
			}
			int bits = ColorDefinition.floorLog2(68, blockSize - 1);
			// Each further stage halves the stride blockSize >> (stage+2) and doubles both the
			// group count 2 << stage and the twiddle step 8 << stage.
			for (int stage = 0; stage < bits - 3; stage++) {
				int stride = blockSize >> stage + 2;
				int step = 8 << stage;
				for (int group = 0; group < 2 << stage; group++) {
					int upper = blockSize - stride * 2 * group;
					int lower = blockSize - stride * (2 * group + 1);
					for (int j = 0; j < blockSize >> stage + 4; j++) {
						int offset = 4 * j;
						float a0 = buffer[upper - 1 - offset];
						float a1 = buffer[upper - 3 - offset];
						float b0 = buffer[lower - 1 - offset];
						float b1 = buffer[lower - 3 - offset];
						buffer[upper - 1 - offset] = a0 + b0;
						buffer[upper - 3 - offset] = a1 + b1;
						float wr = twiddleA[j * step];
						float wi = twiddleA[j * step + 1];
						buffer[lower - 1 - offset] = (a0 - b0) * wr - (a1 - b1) * wi;
						buffer[lower - 3 - offset] = (a1 - b1) * wr + (a0 - b0) * wi;
					}
				}
			}
			// Swaps the odd slots of each 8-float group with its bit-reversed partner; the check i
			// < reversed makes each pair swap once, and the first and last groups are skipped.
			for (int i = 1; i < n8 - 1; i++) {
				int reversed = bitReverse[i];
				if (i < reversed) {
					int from = 8 * i;
					int to = 8 * reversed;
					float tmp = buffer[from + 1];
					buffer[from + 1] = buffer[to + 1];
					buffer[to + 1] = tmp;
					tmp = buffer[from + 3];
					buffer[from + 3] = buffer[to + 3];
					buffer[to + 3] = tmp;
					tmp = buffer[from + 5];
					buffer[from + 5] = buffer[to + 5];
					buffer[to + 5] = tmp;
					tmp = buffer[from + 7];
					buffer[from + 7] = buffer[to + 7];
					buffer[to + 7] = tmp;
				}
			}
			// Compacts the odd slots into the first half, then scatters them into the upper half
			// from both ends.
			for (int i = 0; i < n2; i++) {
				buffer[i] = buffer[2 * i + 1];
			}
			for (int i = 0; i < n8; i++) {
				buffer[blockSize - 1 - 2 * i] = buffer[4 * i];
				buffer[blockSize - 2 - 2 * i] = buffer[4 * i + 1];
				buffer[blockSize - n4 - 1 - 2 * i] = buffer[4 * i + 2];
				buffer[blockSize - n4 - 2 - 2 * i] = buffer[4 * i + 3];
			}
			// Post-rotation by twiddleC: pairs from the front and back of the upper half are
			// combined and halved.
			for (int i = 0; i < n8; i++) {
				float wr = twiddleC[2 * i];
				float wi = twiddleC[2 * i + 1];
				float a0 = buffer[n2 + 2 * i];
				float a1 = buffer[n2 + 2 * i + 1];
				float b0 = buffer[blockSize - 2 - 2 * i];
				float b1 = buffer[blockSize - 1 - 2 * i];
				float t0 = wi * (a0 - b0) + wr * (a1 + b1);
				buffer[n2 + 2 * i] = (a0 + b0 + t0) * 0.5F;
				buffer[blockSize - 2 - 2 * i] = (a0 + b0 - t0) * 0.5F;
				float t1 = wi * (a1 + b1) - wr * (a0 - b0);
				buffer[n2 + 2 * i + 1] = (a1 - b1 + t1) * 0.5F;
				buffer[blockSize - 1 - 2 * i] = (-a1 + b1 + t1) * 0.5F;
			}
			// Final rotation by twiddleB writes the first half from both ends at once.
			for (int i = 0; i < n4; i++) {
				buffer[i] = buffer[2 * i + n2] * twiddleB[2 * i] + buffer[2 * i + 1 + n2] * twiddleB[2 * i + 1];
				buffer[n2 - 1 - i] = buffer[2 * i + n2] * twiddleB[2 * i + 1] - buffer[2 * i + 1 + n2] * twiddleB[2 * i];
			}
			// These four loops unfold the half into the whole block, and each reads what the one
			// before wrote: the last quarter gets the negated first quarter, the first quarter
			// gets the second, the second gets the negated reverse of the new first, and the third
			// gets the reversed last.
			for (int i = 0; i < n4; i++) {
				buffer[blockSize - n4 + i] = -buffer[i];
			}
			for (int i = 0; i < n4; i++) {
				buffer[i] = buffer[n4 + i];
			}
			for (int i = 0; i < n4; i++) {
				buffer[n4 + i] = -buffer[n4 - i - 1];
			}
			for (int i = 0; i < n4; i++) {
				buffer[n2 + i] = buffer[blockSize - i - 1];
			}
			// apply the Vorbis window to both slopes
			for (int i = leftStart; i < leftEnd; i++) {
				// At the slope midpoint w = sin(π/4) ≈ 0.7071 and w² = 0.5, so the factor is ≈
				// 0.7071; rising and falling factors squared sum to 1 where the slopes overlap.
				float w = (float) Math.sin((i - leftStart + 0.5) / leftSize * 0.5 * 3.141592653589793);
				VorbisDecoder.currentOutput[i] *= (float) Math.sin(1.5707963267948966 * w * w);
			}
			for (int i = rightStart; i < rightEnd; i++) {
				// Adding π/2 turns the inner sine into a cosine, so this slope falls from 1 to 0.
				float w = (float) Math.sin((i - rightStart + 0.5) / rightSize * 0.5 * 3.141592653589793 + 1.5707963267948966);
				VorbisDecoder.currentOutput[i] *= (float) Math.sin(1.5707963267948966 * w * w);
			}
		}
		// overlap-add with the previous block
		float[] output = null;
		if (VorbisDecoder.previousBlockSize > 0) {
			// Precedence makes this (previousBlockSize + blockSize) >> 2, so a 256 block after a
			// 2048 block yields 576 samples.
			output = new float[VorbisDecoder.previousBlockSize + blockSize >> 2];
			if (!VorbisDecoder.previousSilent) {
				// Takes the previous block from its midpoint: a long block before a short one has
				// pendingOverlap 576, so previousOutput[1024..1599] fills output[0..575].
				for (int i = 0; i < VorbisDecoder.pendingOverlap; i++) {
					int index = (VorbisDecoder.previousBlockSize >> 1) + i;
					output[i] += VorbisDecoder.previousOutput[index];
				}
			}
			if (!silent) {
				// The current left slope lands at the end of output: for a 256 block, i in 0..127
				// maps to output[448..575].
				for (int i = leftStart; i < blockSize >> 1; i++) {
					output[output.length - (blockSize >> 1) + i] += VorbisDecoder.currentOutput[i];
				}
			}
		}
		// The block just decoded becomes previousOutput, and the old buffer is reused as the next
		// decode target.
		float[] swap = VorbisDecoder.previousOutput;
		VorbisDecoder.previousOutput = VorbisDecoder.currentOutput;
		VorbisDecoder.currentOutput = swap;
		VorbisDecoder.previousBlockSize = blockSize;
		// Counts samples from the midpoint to the end of the right slope: 1600 - 1024 = 576 for a
		// long block before a short one, and blockSize/2 when the slope is full.
		VorbisDecoder.pendingOverlap = rightEnd - (blockSize >> 1);
		VorbisDecoder.previousSilent = silent;
		return output;
	}

	public void readHeader(byte[] data) {
		Buffer buffer = new Buffer(data);
		this.sampleRate = buffer.readInt((byte) -104);
		this.sampleCount = buffer.readInt((byte) 115);
		this.channelCount = buffer.readInt((byte) 122);
		this.startOffset = buffer.readInt((byte) 86);
		if (this.startOffset < 0) {
			// The complement maps -5 to 4, keeping the value non-negative while the flag records
			// the sign.
			this.startOffset = ~this.startOffset;
			this.startOffsetNegated = true;
		}
		int packetCount = buffer.readInt((byte) 98);
		// every packet carries at least one length byte
		if (packetCount < 0 || packetCount > data.length) {
			throw new RuntimeException("Invalid packet count: " + packetCount);
		}
		this.packets = new byte[packetCount][];
		for (int i = 0; i < packetCount; i++) {
			int length = 0;
			int chunk;
			// Length bytes are summed while each one is 255, so 255, 255, 10 gives 520 and 255, 0
			// gives 255.
			do {
				chunk = buffer.readUByte((byte) -50);
				length += chunk;
			} while (chunk >= 255);
			byte[] packet = new byte[length];
			buffer.readBytes(0, (byte) 88, packet, length);
			this.packets[i] = packet;
		}
	}

	public VorbisDecoder(byte[] data) {
		this.readHeader(data);
	}

	/**
	 * Drops references to the cursor source and to every static table and buffer built by
	 * readSetup.
	 */
	public static void clearStatics() {
		VorbisDecoder.source = null;
		VorbisDecoder.codebooks = null;
		VorbisDecoder.floors = null;
		VorbisDecoder.residues = null;
		VorbisDecoder.mappings = null;
		VorbisDecoder.blockFlags = null;
		VorbisDecoder.modeMappings = null;
		VorbisDecoder.previousOutput = null;
		VorbisDecoder.currentOutput = null;
		VorbisDecoder.shortTwiddleA = null;
		VorbisDecoder.shortTwiddleB = null;
		VorbisDecoder.shortTwiddleC = null;
		VorbisDecoder.longTwiddleA = null;
		VorbisDecoder.longTwiddleB = null;
		VorbisDecoder.longTwiddleC = null;
		VorbisDecoder.shortBitReverse = null;
		VorbisDecoder.longBitReverse = null;
	}

	public RangeNode decodeToSamples() {
		// With no previous block, the first packet only primes the overlap and returns null.
		VorbisDecoder.previousBlockSize = 0;
		byte[] samples = new byte[this.sampleCount];
		int position = 0;
		for (int i = 0; i < this.packets.length; i++) {
			float[] decoded = this.decodePacket(i);
			if (decoded != null) {
				int count = decoded.length;
				// Truncates the last chunk so position never passes sampleCount.
				if (count > this.sampleCount - position) {
					count = this.sampleCount - position;
				}
				for (int j = 0; j < count; j++) {
					// Maps -1..1 onto 0..256 around 128; 0.5 gives 192, which is stored as 64.
					int sample = (int) (128.0F + decoded[j] * 128.0F);
					// clamp to 0..255
					if ((sample & ~0xFF) != 0) {
						// ~sample >> 31 gives 0 for negatives and -1 for values above 255, which
						// after subtracting 128 and casting to byte become -128 and 127; 1.5 gives
						// 320, then -1, then 127.
						sample = ~sample >> 31;
					}
					samples[position++] = (byte) (sample - 128);
				}
			}
		}
		// Passes the 8-bit samples and the header fields to RangeNode.
		return new RangeNode(this.sampleRate, samples, this.channelCount, this.startOffset, this.startOffsetNegated);
	}
}
