/**
 * Holds the tile settings and text statics; an instance is the chat text Huffman code built from
 * the data store's table of code lengths (one byte a character, 0 = no code).
 *
 * Codes are canonical: characters are taken by code length, then by value; each gets the next
 * code of its length. Bits are packed most significant bit first. The stand-in server must encode
 * the same way.
 */
public class TileMap {
	public static byte[][][] tileFlags;
	public static GameString defaultText;
	public static GameString okText;
	public static long selectedKey;
	public static long timeStamp;

	public int[] codes;
	public byte[] lengths;
	/** Decoding tree: entry 2n + bit is the child of node n; ~c (negative) is a leaf for c. */
	public int[] tree;

	public TileMap(byte[] codeLengths) {
		int count = codeLengths.length;
		lengths = codeLengths;
		codes = new int[count];
		tree = new int[2 * (count + 1)];
		int nodeCount = 1;
		int code = 0;
		int codeLength = 0;
		for (int length = 1; length <= 32; length++) {
			for (int c = 0; c < count; c++) {
				if (codeLengths[c] != length)
					continue;
				code <<= length - codeLength;
				codeLength = length;
				codes[c] = code;
				int node = 0;
				for (int bit = length - 1; bit >= 0; bit--) {
					int slot = 2 * node + (code >>> bit & 1);
					if (bit == 0) {
						tree[slot] = ~c;
					} else {
						if (tree[slot] == 0) {
							if (2 * nodeCount + 1 >= tree.length) {
								int[] grown = new int[tree.length * 2];
								System.arraycopy(tree, 0, grown, 0, tree.length);
								tree = grown;
							}
							tree[slot] = nodeCount++;
						}
						node = tree[slot];
					}
				}
				code++;
			}
		}
	}

	public static void clearStatics(int guard) {
		tileFlags = null;
		defaultText = null;
		okText = null;
	}

	/** Joins the parts into one string. */
	public static GameString concat(GameString[] parts, byte guard) {
		return ImageRenderer.concatBuffers(0, parts, -17838, parts.length);
	}

	public static VarBitDefinition getVarBitDefinition(int guard, int id) {
		throw new UnsupportedOperationException("not written");
	}

	/**
	 * An item amount as a widget's text shows it: the plain number, or from ten million on the
	 * whole millions with LabelTable.millionSuffix.
	 */
	public static GameString formatAmount(int guard, int amount) {
		if (amount < 10000000)
			return FormatUtil.fromInt(amount, 2218);
		return concat(new GameString[] { FormatUtil.fromInt(amount / 1000000, 2218), LabelTable.millionSuffix }, (byte) 0);
	}

	public static void processLoading(int guard) {
		throw new UnsupportedOperationException("not written");
	}

	/**
	 * Encodes text[start..start+count) into out from outOffset; returns the number of bytes
	 * written.
	 */
	public int compress(int start, int guard, byte[] text, int count, int outOffset, byte[] out) {
		int bitPosition = 0;
		for (int index = start; index < start + count; index++) {
			int c = text[index] & 0xff;
			int code = codes[c];
			for (int bit = lengths[c] - 1; bit >= 0; bit--) {
				int target = outOffset + (bitPosition >> 3);
				if ((bitPosition & 7) == 0)
					out[target] = 0;
				if ((code >>> bit & 1) != 0)
					out[target] |= (byte) (0x80 >>> (bitPosition & 7));
				bitPosition++;
			}
		}
		return (bitPosition + 7) >> 3;
	}

	/**
	 * Decodes count characters from in[inOffset..] into out from outOffset; returns the number of
	 * bytes read.
	 */
	public int decompress(int count, byte guard, byte[] out, int inOffset, byte[] in, int outOffset) {
		if (count == 0)
			return 0;
		int position = inOffset;
		int node = 0;
		int done = 0;
		while (true) {
			int value = in[position++];
			for (int bit = 7; bit >= 0; bit--) {
				int child = tree[2 * node + (value >> bit & 1)];
				if (child < 0) {
					out[outOffset++] = (byte) ~child;
					if (++done >= count)
						return position - inOffset;
					node = 0;
				} else {
					node = child;
				}
			}
		}
	}
}
