import java.math.BigInteger;
import java.util.zip.CRC32;

/**
 * A byte array with a read/write position. Multi-byte values are big-endian unless the method
 * name says otherwise. The guard arguments are dummies.
 */
public class Buffer {
	public static SoundEffect[] soundEffects = new SoundEffect[50];
	public static GameString stage40ProgressText;
	public static GameString fallbackGroundOption;
	public static GameString groundDefault;

	public byte[] payload;
	public int position;

	public Buffer(byte[] data) {
		this.payload = data;
		this.position = 0;
	}

	public Buffer(int size) {
		this.payload = new byte[size];
		this.position = 0;
	}

	public int readUByte(byte guard) {
		return payload[position++] & 0xff;
	}

	public byte readByte(int guard) {
		return payload[position++];
	}

	public int readUnsignedShort(int guard) {
		position += 2;
		// Each byte is masked so a value of 0x80 or more does not sign-extend.
		return ((payload[position - 2] & 0xff) << 8) + (payload[position - 1] & 0xff);
	}

	public int readShort(int guard) {
		position += 2;
		int value = ((payload[position - 2] & 0xff) << 8) + (payload[position - 1] & 0xff);
		// 32768..65535 become -32768..-1; 0xfffe reads as -2.
		if (value > 32767)
			value -= 65536;
		return value;
	}

	public int readMedium(boolean guard) {
		position += 3;
		return ((payload[position - 3] & 0xff) << 16) + ((payload[position - 2] & 0xff) << 8)
				+ (payload[position - 1] & 0xff);
	}

	public int readInt(byte guard) {
		// The top byte shifted by 24 sets the sign, so the result is signed.
		position += 4;
		return ((payload[position - 4] & 0xff) << 24) + ((payload[position - 3] & 0xff) << 16)
				+ ((payload[position - 2] & 0xff) << 8) + (payload[position - 1] & 0xff);
	}

	public long readLong(byte guard) {
		// Masked to 32 bits, so a negative low half does not spill into the high half.
		long high = readInt((byte) 0) & 0xffffffffL;
		long low = readInt((byte) 0) & 0xffffffffL;
		return (high << 32) + low;
	}

	/** One byte for 0..127, else two bytes holding the value plus 32768. */
	public int readSmart(boolean guard) {
		// Peeks without moving position; the two-byte form gives 0..32767, e.g. 0x81 0x2c reads as
		// 300.
		int peek = payload[position] & 0xff;
		if (peek < 128)
			return readUByte((byte) -50);
		return readUnsignedShort(-4853) - 32768;
	}

	/** Bytes up to a 0 terminator (GameStrings never hold 0 bytes); the terminator is skipped. */
	public GameString readString(int guard) {
		int start = position;
		// Without a 0 byte ahead the scan runs off payload and throws.
		while (payload[position++] != 0)
			;
		GameString text = new GameString();
		text.length = position - start - 1;
		text.bytes = new byte[text.length];
		System.arraycopy(payload, start, text.bytes, 0, text.length);
		return text;
	}

	public void readBytes(int offset, byte guard, byte[] dest, int length) {
		for (int index = offset; index < offset + length; index++)
			dest[index] = payload[position++];
	}

	/** A MIDI variable-length quantity: 7 bits a byte, high bit set on all but the last. */
	public int readVarInt(byte guard) {
		int value = 0;
		int b;
		do {
			// The byte stays signed: a set high bit makes it negative and the loop goes on.
			b = payload[position++];
			value = (value << 7) | (b & 0x7f);
		} while (b < 0);
		return value;
	}

	public int readValue(int guard) {
		return readUByte((byte) -50);
	}

	public void writeByte(int value, byte guard) {
		payload[position++] = (byte) value;
	}

	public void writeShort(int value, int guard) {
		payload[position++] = (byte) (value >> 8);
		payload[position++] = (byte) value;
	}

	public void writeMedium(int guard, int value) {
		payload[position++] = (byte) (value >> 16);
		payload[position++] = (byte) (value >> 8);
		payload[position++] = (byte) value;
	}

	public void writeInt(boolean guard, int value) {
		payload[position++] = (byte) (value >> 24);
		payload[position++] = (byte) (value >> 16);
		payload[position++] = (byte) (value >> 8);
		payload[position++] = (byte) value;
	}

	public void writeLong(long value, byte guard) {
		writeInt(true, (int) (value >> 32));
		writeInt(true, (int) value);
	}

	/** The string's bytes followed by the 0 terminator readString stops at. */
	public void writeString(GameString text, boolean guard) {
		System.arraycopy(text.bytes, 0, payload, position, text.length);
		position += text.length;
		payload[position++] = 0;
	}

	public void writeSmart(byte guard, int value) {
		if (value >= 0 && value < 128)
			writeByte(value, (byte) 0);
		else
			writeShort(value + 32768, 0);
	}

	public void writeVarInt(int value, int guard) {
		// Writes the fewest 7-bit groups, highest first; 300 goes out as 0x82 0x2c, and a negative
		// value takes five bytes.
		if ((value & ~0x7f) != 0) {
			if ((value & ~0x3fff) != 0) {
				if ((value & ~0x1fffff) != 0) {
					if ((value & ~0xfffffff) != 0)
						writeByte(value >>> 28 | 0x80, (byte) 0);
					writeByte(value >>> 21 | 0x80, (byte) 0);
				}
				writeByte(value >>> 14 | 0x80, (byte) 0);
			}
			writeByte(value >>> 7 | 0x80, (byte) 0);
		}
		writeByte(value & 0x7f, (byte) 0);
	}

	/** Stores length as an int in the 4 bytes just before the last length bytes written. */
	public void writeSizeInt(int length, int guard) {
		// The 4 bytes must have been reserved before the body was written.
		payload[position - length - 4] = (byte) (length >> 24);
		payload[position - length - 3] = (byte) (length >> 16);
		payload[position - length - 2] = (byte) (length >> 8);
		payload[position - length - 1] = (byte) length;
	}

	/** Stores length in the byte just before the last length bytes written. */
	public void writeSizeByte(int guard, int length) {
		// Only the low 8 bits of length are stored.
		payload[position - length - 1] = (byte) length;
	}

	public void writeBytes(int length, int offset, int guard, byte[] src) {
		for (int index = offset; index < offset + length; index++)
			payload[position++] = src[index];
	}

	/**
	 * Replaces payload[0..position) by one length byte and the RSA result of those bytes read as
	 * a big-endian signed number.
	 */
	public void encryptRsa(BigInteger exponent, BigInteger modulus, int guard) {
		int length = position;
		// readBytes reads from position, so it is moved to 0 before copying.
		position = 0;
		byte[] plain = new byte[length];
		readBytes(0, (byte) 0, plain, length);
		// toByteArray may add a leading 0 byte, and payload must hold 1 + encrypted.length bytes.
		byte[] encrypted = new BigInteger(plain).modPow(exponent, modulus).toByteArray();
		position = 0;
		writeByte(encrypted.length, (byte) 0);
		writeBytes(encrypted.length, 0, 0, encrypted);
	}

	/** Appends the CRC-32 of payload[start..position) as an int. */
	public void encodeFrom(int start, int guard) {
		CRC32 crc = new CRC32();
		crc.update(payload, start, position - start);
		// getValue holds the unsigned 32-bit CRC in a long; the cast keeps its low 32 bits.
		writeInt(true, (int) crc.getValue());
	}
}
