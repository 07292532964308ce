/**
 * Zeroes an int range and copies a byte range, each with a main loop unrolled to eight elements
 * per pass and a tail loop for what is left. A test ~a > ~b means a < b, so clearIntRange's main
 * loop runs only while at least eight slots remain: start 0 and length 10 set end to 3, clear
 * slots 0 to 7, then restore end to 10 and clear slots 8 and 9. copyByteRange copies backwards
 * only when source and destination are the same array and the destination starts inside the source
 * range, ahead of it.
 */
public class ArrayUtils {

	public static void clearIntRange(int[] target, int start, int length) {
		int end = start + length - 7;
		while (~start > ~end) {
			target[start++] = 0;
			target[start++] = 0;
			target[start++] = 0;
			target[start++] = 0;
			target[start++] = 0;
			target[start++] = 0;
			target[start++] = 0;
			target[start++] = 0;
		}
		for (end += 7; ~start > ~end; start++)
			target[start] = 0;
	}

	public static void copyByteRange(byte[] source, int srcStart, byte[] destination, int destStart, int length) {
		if (source == destination) {
			if (srcStart == destStart)
				return;
			// Overlapping ranges with the destination ahead are copied backwards.
			if (destStart > srcStart && destStart < srcStart + length) {
				length--;
				int k = srcStart + length;
				int d = destStart + length;
				int bound = k - length;
				for (/**/; k >= bound + 7; /**/) {
					destination[d--] = source[k--];
					destination[d--] = source[k--];
					destination[d--] = source[k--];
					destination[d--] = source[k--];
					destination[d--] = source[k--];
					destination[d--] = source[k--];
					destination[d--] = source[k--];
					destination[d--] = source[k--];
				}
				for (/**/; k >= bound; k--)
					destination[d--] = source[k];
				return;
			}
		}
		int defEnd = length + destStart;
		for (/**/; ~(destStart + 7) > ~defEnd; /**/) {
			destination[destStart++] = source[srcStart++];
			destination[destStart++] = source[srcStart++];
			destination[destStart++] = source[srcStart++];
			destination[destStart++] = source[srcStart++];
			destination[destStart++] = source[srcStart++];
			destination[destStart++] = source[srcStart++];
			destination[destStart++] = source[srcStart++];
			destination[destStart++] = source[srcStart++];
		}
		for (/**/; ~destStart > ~defEnd; destStart++)
			destination[destStart] = source[srcStart++];
	}

}
