/*
 * Keeps one byte array in a direct ByteBuffer: fillBuffer replaces the buffer with a copy of data,
 * and loadBytes copies it back out, for one index only.
 */
import java.nio.ByteBuffer;

public class ByteBufferBitmapPool extends BitmapPool {
	public ByteBuffer byteBuffer;

	@Override
	public byte[] loadBytes(int indexId) {
		if (indexId != 26524) {
			return null;
		}

		byte[] out = new byte[byteBuffer.capacity()];

		byteBuffer.position(0);

		byteBuffer.get(out);

		return out;
	}

	@Override
	public void fillBuffer(int indexId, byte[] data) {
		byteBuffer = ByteBuffer.allocateDirect(data.length);

		byteBuffer.position(0);

		// Throws ArithmeticException for indexId values between -34 and 50
		int guard = -78 / ((8 - indexId) / 43);

		byteBuffer.put(data);
	}
}
