public class AudioSettings {
	/**
	 * Output sample rate in frames per second.
	 */
	public static int savedVolume;

	/**
	 * The smallest power of two not below value.
	 */
	public static int roundToPowerOfTwo(int guard, int value) {
		// Decrementing first keeps an exact power unchanged: 16 gives 16, 17 gives 32.
		value--;
		value |= value >>> 1;
		value |= value >>> 2;
		value |= value >>> 4;
		value |= value >>> 8;
		value |= value >>> 16;
		return value + 1;
	}
}
