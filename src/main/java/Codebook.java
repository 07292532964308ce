/**
 * Reads a Vorbis codebook from VorbisDecoder's shared bit stream in the constructor, so
 * construction has to happen at the codebook's position in that stream. Code lengths are turned by
 * buildTree into a flat decode tree, and an optional lookup table is expanded into one float
 * vector per entry. decodeEntry walks that tree one bit at a time to an entry number, and
 * nextVector maps that number to its vector.
 */
public class Codebook {
	public int entryCount;

	public int[] codeLengths;

	/**
	 * Flat decode tree: a non-negative slot is a branch whose 0 child is the next slot and whose 1
	 * child is the slot it stores, and leaves hold ~entry.
	 */
	public int[] tree;

	public int dimensions;

	public int[] valueList;

	/**
	 * Holds one vector of dimensions floats per entry. It stays null for lookup type 0, so
	 * nextVector needs a type above 0.
	 */
	public float[][] values;

	public float[] nextVector() {
		return values[decodeEntry()];
	}

	/**
	 * Starts at floor(n^(1/p)) + 1 and steps down while MathUtil.pow exceeds n. Read as a power, n
	 * = 10 and p = 2 start at 4 and stop at 3.
	 */
	public static int integerRoot(int n, int p) {
		int a = (int) Math.pow(n, 1.0 / p) + 1;
		while (MathUtil.pow(-86, a, p) > n)
			a--;
		return a;
	}

	public int decodeEntry() {
		int index = 0;
		while (tree[index] >= 0)
			if (VorbisDecoder.readBit() != 0)
				index = tree[index];
			else
				index++;
		// ~ undoes the leaf encoding and gives the entry index.
		return ~tree[index];
	}

	public void buildTree() {
		// marker gets each entry's canonical codeword left-aligned in 32 bits, and base[l] holds
		// the next free codeword of length l. Lengths 1, 2, 2 give 0x00000000, 0x80000000 and
		// 0xC0000000, that is codes 0, 10 and 11.
		int[] marker = new int[entryCount];
		int[] base = new int[33];
		for (int i = 0; i < entryCount; i++) {
			int l = codeLengths[i];
			if (l != 0) {
				int bit = 1 << 32 - l;
				int seed = base[l];
				marker[i] = seed;
				int next;
				// If the code's last bit is 0, its successor sets that bit and shorter lengths
				// sharing the prefix are advanced; otherwise the successor comes from length l -
				// 1.
				if ((seed & bit) == 0) {
					next = seed & ~bit | bit;
					for (int m = l - 1; m >= 1; m--) {
						int n = base[m];
						if (n != seed)
							break;
						int mask = 1 << 32 - m;
						if ((n & mask) != 0) {
							base[m] = base[m - 1];
							break;
						}
						base[m] = n | mask;
					}
				} else
					next = base[l - 1];
				base[l] = next;
				// Longer lengths whose next free code was the one just taken move past it, so no
				// later code has it as a prefix.
				for (int m = l + 1; m <= 32; m++)
					if (base[m] == seed)
						base[m] = next;
			}
		}
		// Second pass inserts each codeword bit by bit, and unused entries with length 0 get no
		// leaf.
		tree = new int[8];
		int count = 0;
		for (int i = 0; i < entryCount; i++) {
			int length = codeLengths[i];
			if (length != 0) {
				int value = marker[i];
				int index = 0;
				for (int bit = 0; bit < length; bit++) {
					int mask = Integer.MIN_VALUE >>> bit;
					if ((value & mask) != 0) {
						if (tree[index] == 0)
							tree[index] = count;
						index = tree[index];
					} else
						index++;
					if (index >= tree.length) {
						int[] tmp = new int[2 * tree.length];
						for (int j = 0; j < tree.length; j++)
							tmp[j] = tree[j];
						tree = tmp;
					}
					mask >>>= 1;
				}
				tree[index] = ~i;
				// count is one past the highest slot used and becomes the slot of the next new 1
				// branch.
				if (index >= count)
					count = index + 1;
			}
		}
	}

	public Codebook() {
		// header field, value unused
		VorbisDecoder.readBits(24);
		dimensions = VorbisDecoder.readBits(16);
		entryCount = VorbisDecoder.readBits(24);
		codeLengths = new int[entryCount];
		boolean ordered = VorbisDecoder.readBit() != 0;
		int length;
		if (ordered) {
			int count = 0;
			length = VorbisDecoder.readBits(5) + 1;
			// Ordered lengths rise by one per run, and each run's size is read with a bit count
			// from floorLog2 of the entries left. The local entryCount shadows the field, which
			// the loop test still uses.
			while (count < entryCount) {
				int bitCount = ColorDefinition.floorLog2(88, entryCount
						- count);
				int entryCount = VorbisDecoder.readBits(bitCount);
				for (int i = 0; i < entryCount; i++)
					codeLengths[count++] = length;
				length++;
			}
		} else {
			// length is reused here as the entry index. In sparse mode a 0 flag bit marks an
			// unused entry with length 0.
			boolean sparse = VorbisDecoder.readBit() != 0;
			length = 0;
			while (length < entryCount) {
				if (sparse && VorbisDecoder.readBit() == 0)
					codeLengths[length] = 0;
				else {
					int codeLength = VorbisDecoder.readBits(5) + 1;
					codeLengths[length] = codeLength;
				}
				length++;
			}
		}
		buildTree();
		int tableType = VorbisDecoder.readBits(4);
		if (tableType > 0) {
			float minimum = VorbisDecoder.unpackFloat(VorbisDecoder.readBits(32));
			float delta = VorbisDecoder.unpackFloat(VorbisDecoder.readBits(32));
			int valueBits = VorbisDecoder.readBits(4) + 1;
			boolean sequenceFlag = VorbisDecoder.readBit() != 0;
			int valueCount;
			// Type 1 shares valueCount values across all dimensions, while the other types store
			// one value per dimension per entry.
			if (tableType == 1)
				valueCount = integerRoot(entryCount, dimensions);
			else
				valueCount = entryCount * dimensions;
			valueList = new int[valueCount];
			for (int entry = 0; entry < valueCount; entry++)
				valueList[entry] = VorbisDecoder.readBits(valueBits);
			values = new float[entryCount][dimensions];
			if (tableType == 1)
				for (int entry = 0; entry < entryCount; entry++) {
					float last = 0.0F;
					int divisor = 1;
					for (int dim = 0; dim < dimensions; dim++) {
						// Picks digit dim of entry in base valueCount, so valueCount 3 and entry 5
						// give indices 2 and then 1.
						int valueIndex = entry / divisor % valueCount;
						float value = (float) valueList[valueIndex] * delta
								+ minimum + last;
						values[entry][dim] = value;
						// With sequenceFlag set, each component adds the previous one, so the
						// vector holds running sums.
						if (sequenceFlag)
							last = value;
						divisor *= valueCount;
					}
				}
			else
				for (int entry = 0; entry < entryCount; entry++) {
					float f = 0.0F;
					int valueOffset = entry * dimensions;
					for (int dim = 0; dim < dimensions; dim++) {
						float value = (float) valueList[valueOffset++] * delta
								+ minimum + f;
						values[entry][dim] = value;
						if (sequenceFlag)
							f = value;
					}
				}
		}
	}
}
