public class ArrayUtil {

	/** The smallest power of two that is at least n. */
	public static int capacityFor(int guard, int n) {
		// n - 1 keeps an exact power of two: 8 gives 8, 5 gives 8, 1 gives 1, and 0 gives 0.
		int capacity = n - 1;
		capacity |= capacity >>> 1;
		capacity |= capacity >>> 2;
		capacity |= capacity >>> 4;
		capacity |= capacity >>> 8;
		capacity |= capacity >>> 16;
		return capacity + 1;
	}
}
