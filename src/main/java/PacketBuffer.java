/**
 * The game connection's stream: a Buffer with bit access and an opcode cipher (an ISAAC-style
 * generator seeded at login; each opcode byte is offset by the next generated value).
 *
 * Transformed values: "Add" stores a byte plus 128, "Sub" stores 128 minus it, "C"/"Neg" stores
 * its negation; "LE" is little-endian; "Middle" and "Inverse" are the two mixed int byte orders
 * (see the methods). The stand-in server must use the same encodings.
 */
public class PacketBuffer extends Buffer {
	public static boolean dragging;
	public static Object ioLock = new Object();
	public static Sprite[] mapDots;
	public static int urgentQueued;

	/**
	 * Absolute bit index into payload while bit access is on; beginBitAccess sets it from
	 * position, and finishBitAccess turns it back into a byte position.
	 */
	public int bitPosition;
	/**
	 * Holds the seeds until initCipher runs, then each batch of 256 generated values, handed out
	 * from index 255 down to 0.
	 */
	public int[] cipherResults;
	/**
	 * The generator's 256-word internal state, mixed by initCipher and rewritten word by word in
	 * each generateCipher batch.
	 */
	public int[] cipherMemory;
	/**
	 * Counts the values of the current batch not yet handed out; 0 means the next request
	 * generates a new batch.
	 */
	public int cipherCount;
	public int cipherA;
	public int cipherB;
	public int cipherC;

	public PacketBuffer(byte[] data) {
		super(data);
	}

	public PacketBuffer(int size) {
		super(size);
	}

	public static void clearStatics(int guard) {
		ioLock = null;
		mapDots = null;
	}

	// ---- opcode cipher

	public void seedCipher(int[] seeds, int guard) {
		// Fresh arrays are made on every call, so reseeding starts from a new state; more than 256
		// seeds throw ArrayIndexOutOfBoundsException, and fewer leave the rest zero.
		cipherResults = new int[256];
		cipherMemory = new int[256];
		cipherA = cipherB = cipherC = 0;
		for (int index = 0; index < seeds.length; index++)
			cipherResults[index] = seeds[index];
		// Must come after the copy, since initCipher folds cipherResults into the state as the
		// seed.
		initCipher();
	}

	public void writeOpcode(byte guard, int opcode) {
		// Each opcode uses up one cipher value, so both ends must draw values in the same order or
		// every later opcode decodes wrongly.
		writeByte(opcode + nextCipherValue(), (byte) 0);
	}

	public int readOpcode(byte guard) {
		// Subtracts the same value and keeps 8 bits: a received byte 5 with cipher value 263 gives
		// (5 - 263) & 0xff = 254, the opcode that was sent.
		return 0xff & (payload[position++] - nextCipherValue());
	}

	public int nextCipherValue() {
		// Post-decrement: with cipherCount 256 the call returns cipherResults[255]; only after
		// cipherResults[0] has been used does the next call refill the batch and restart at 255.
		if (cipherCount-- == 0) {
			generateCipher();
			cipherCount = 255;
		}
		return cipherResults[cipherCount];
	}

	public void generateCipher() {
		// cipherC rises by one per batch and is added into cipherB before the 256 steps.
		cipherB += ++cipherC;
		for (int index = 0; index < 256; index++) {
			int x = cipherMemory[index];
			switch (index & 3) {
			case 0:
				cipherA ^= cipherA << 13;
				break;
			case 1:
				cipherA ^= cipherA >>> 6;
				break;
			case 2:
				cipherA ^= cipherA << 2;
				break;
			default:
				cipherA ^= cipherA >>> 16;
				break;
			}
			cipherA += cipherMemory[(index + 128) & 0xff];
			// (x & 0x3fc) >> 2 takes bits 2-9 of x as an index in 0-255; x = 0x1234 gives 0x234 >>
			// 2 = 141.
			int y = cipherMemory[index] = cipherMemory[(x & 0x3fc) >> 2] + cipherA + cipherB;
			// Does the same lookup on bits 10-17 of y; the mask keeps the index in range even when
			// y >> 8 is negative.
			cipherResults[index] = cipherB = cipherMemory[(y >> 8 & 0x3fc) >> 2] + x;
		}
	}

	public void initCipher() {
		int a, b, c, d, e, f, g, h;
		a = b = c = d = e = f = g = h = 0x9e3779b9;
		for (int round = 0; round < 4; round++) {
			a ^= b << 11; d += a; b += c;
			b ^= c >>> 2; e += b; c += d;
			c ^= d << 8; f += c; d += e;
			d ^= e >>> 16; g += d; e += f;
			e ^= f << 10; h += e; f += g;
			f ^= g >>> 4; a += f; g += h;
			g ^= h << 8; b += g; h += a;
			h ^= a >>> 9; c += h; a += b;
		}
		// The first pass adds the seeds eight at a time; the second adds back the memory the first
		// pass wrote, with a to h carried across blocks.
		for (int pass = 0; pass < 2; pass++) {
			int[] source = pass == 0 ? cipherResults : cipherMemory;
			for (int index = 0; index < 256; index += 8) {
				a += source[index]; b += source[index + 1]; c += source[index + 2]; d += source[index + 3];
				e += source[index + 4]; f += source[index + 5]; g += source[index + 6]; h += source[index + 7];
				a ^= b << 11; d += a; b += c;
				b ^= c >>> 2; e += b; c += d;
				c ^= d << 8; f += c; d += e;
				d ^= e >>> 16; g += d; e += f;
				e ^= f << 10; h += e; f += g;
				f ^= g >>> 4; a += f; g += h;
				g ^= h << 8; b += g; h += a;
				h ^= a >>> 9; c += h; a += b;
				cipherMemory[index] = a; cipherMemory[index + 1] = b; cipherMemory[index + 2] = c;
				cipherMemory[index + 3] = d; cipherMemory[index + 4] = e; cipherMemory[index + 5] = f;
				cipherMemory[index + 6] = g; cipherMemory[index + 7] = h;
			}
		}
		// Fills the first batch; cipherCount 256 then makes the first nextCipherValue return
		// cipherResults[255] without generating again.
		generateCipher();
		cipherCount = 256;
	}

	// ---- bit access (most significant bit first)

	public void beginBitAccess(byte guard) {
		bitPosition = position * 8;
	}

	public int readBits(int count, byte guard) {
		// bitOffset is the number of unread bits left in the current byte: bitPosition 13 gives
		// byteIndex 1 and bitOffset 3.
		int byteIndex = bitPosition >> 3;
		int bitOffset = 8 - (bitPosition & 7);
		int value = 0;
		bitPosition += count;
		// While the request runs past this byte, takes all the byte's remaining bits, shifted up
		// by the bits still to come, then moves on to a full next byte.
		for (; count > bitOffset; bitOffset = 8) {
			value += (payload[byteIndex++] & CacheFile.bitMasks[bitOffset]) << (count - bitOffset);
			count -= bitOffset;
		}
		// For readBits(5) at bit 13: three bits of byte 1 shifted left 2, then the top two bits of
		// byte 2; bits that end exactly at a byte boundary need no shift.
		if (count == bitOffset)
			value += payload[byteIndex] & CacheFile.bitMasks[bitOffset];
		else
			value += payload[byteIndex] >> (bitOffset - count) & CacheFile.bitMasks[count];
		return value;
	}

	public void finishBitAccess(byte guard) {
		// Rounds up, so a partly read byte counts as consumed: bitPosition 18 gives position 3.
		position = (bitPosition + 7) / 8;
	}

	public int bitsAvailable(int packetSize, byte guard) {
		return packetSize * 8 - bitPosition;
	}

	// ---- transformed reads

	public int readUByteAdd(byte guard) {
		// Undoes the plus-128 store: byte 0x85 (-123 signed) gives (-123 - 128) & 0xff = 5.
		return (payload[position++] - 128) & 0xff;
	}

	public int readUByteC(int guard) {
		return -payload[position++] & 0xff;
	}

	public int readUByteSub(int guard) {
		return (128 - payload[position++]) & 0xff;
	}

	public byte readByteA(int guard) {
		return (byte) (payload[position++] - 128);
	}

	public byte readByteC(byte guard) {
		return (byte) -payload[position++];
	}

	public byte readByteS(byte guard) {
		return (byte) (128 - payload[position++]);
	}

	public byte readByteNeg(int guard) {
		return (byte) -payload[position++];
	}

	public int readUShortAdd(boolean guard) {
		position += 2;
		return ((payload[position - 2] & 0xff) << 8) + ((payload[position - 1] - 128) & 0xff);
	}

	public int readUShortLE(int guard) {
		position += 2;
		return ((payload[position - 1] & 0xff) << 8) + (payload[position - 2] & 0xff);
	}

	public int readUShortLEAdd(byte guard) {
		position += 2;
		return ((payload[position - 1] & 0xff) << 8) + ((payload[position - 2] - 128) & 0xff);
	}

	public int readShortAdd(int guard) {
		int value = readUShortAdd(false);
		// Folds the unsigned 16-bit value into -32768 to 32767: 0xfffe becomes -2.
		if (value > 32767)
			value -= 65536;
		return value;
	}

	public int readShortLE(int guard) {
		int value = readUShortLE(-128);
		if (value > 32767)
			value -= 65536;
		return value;
	}

	/** Signed, as readUShortLEAdd. */
	public int readShortLE(byte guard) {
		int value = readUShortLEAdd((byte) 67);
		if (value > 32767)
			value -= 65536;
		return value;
	}

	/** Signed big-endian short, low byte negated. */
	public int readShortNeg(int guard) {
		position += 2;
		int value = ((payload[position - 2] & 0xff) << 8) + (-payload[position - 1] & 0xff);
		if (value > 32767)
			value -= 65536;
		return value;
	}

	public int readIntLE(int guard) {
		position += 4;
		return ((payload[position - 1] & 0xff) << 24) + ((payload[position - 2] & 0xff) << 16)
				+ ((payload[position - 3] & 0xff) << 8) + (payload[position - 4] & 0xff);
	}

	/** Four bytes carrying bits 16-23, 24-31, 0-7, 8-15 in that order. */
	public int readIntMiddle(int guard) {
		position += 4;
		return ((payload[position - 3] & 0xff) << 24) + ((payload[position - 4] & 0xff) << 16)
				+ ((payload[position - 1] & 0xff) << 8) + (payload[position - 2] & 0xff);
	}

	/** Four bytes carrying bits 8-15, 0-7, 24-31, 16-23 in that order. */
	public int readIntInverse(int guard) {
		position += 4;
		return ((payload[position - 2] & 0xff) << 24) + ((payload[position - 1] & 0xff) << 16)
				+ ((payload[position - 4] & 0xff) << 8) + (payload[position - 3] & 0xff);
	}

	/** Same byte order as readIntMiddle. */
	public int readIntMixed(byte guard) {
		return readIntMiddle(12);
	}

	// ---- transformed writes

	/** Big-endian short, low byte plus 128. */
	public void writeKeyed(int guard, int value) {
		// Writes the high byte first, then the low byte plus 128, matching readUShortAdd.
		payload[position++] = (byte) (value >> 8);
		payload[position++] = (byte) (value + 128);
	}

	/** Little-endian short. */
	public void writeShortValue(int value, int guard) {
		payload[position++] = (byte) value;
		payload[position++] = (byte) (value >> 8);
	}

	/** Big-endian short, as writeShort. */
	public void writeValue(int value, int guard) {
		writeShort(value, 0);
	}

	/** Little-endian short, low byte plus 128. */
	public void writeShortLEAdd(int value, byte guard) {
		payload[position++] = (byte) (value + 128);
		payload[position++] = (byte) (value >> 8);
	}

	/** Big-endian short, low byte plus 128. */
	public void writeShortAdd(int value, byte guard) {
		writeKeyed(0, value);
	}

	/** Little-endian int. */
	public void writeInt(int value, int guard) {
		payload[position++] = (byte) value;
		payload[position++] = (byte) (value >> 8);
		payload[position++] = (byte) (value >> 16);
		payload[position++] = (byte) (value >> 24);
	}

	/** Int in readIntMiddle's byte order. */
	public void writeIntMiddle(int value, int guard) {
		payload[position++] = (byte) (value >> 16);
		payload[position++] = (byte) (value >> 24);
		payload[position++] = (byte) value;
		payload[position++] = (byte) (value >> 8);
	}

	/** Int in readIntInverse's byte order. */
	public void writeIntInverse(int value, byte guard) {
		payload[position++] = (byte) (value >> 8);
		payload[position++] = (byte) value;
		payload[position++] = (byte) (value >> 24);
		payload[position++] = (byte) (value >> 16);
	}

	/** Little-endian int. */
	public void writeIntAlt(int value, byte guard) {
		writeInt(value, -33);
	}

	/** Int in readIntMiddle's byte order. */
	public void writeIntME(int value, byte guard) {
		writeIntMiddle(value, 0);
	}
}
