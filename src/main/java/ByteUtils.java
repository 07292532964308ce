/**
 * Copies length bytes between two arrays by delegating to System.arraycopy.
 */
public class ByteUtils {
	public static void copy(byte[] source, int sourceOffset, byte[] dest, int destOffset, int length) {
		System.arraycopy(source, sourceOffset, dest, destOffset, length);
	}
}
