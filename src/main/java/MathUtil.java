public class MathUtil {

	/** base raised to exponent (exponent >= 0), in int arithmetic. */
	public static int pow(int guard, int base, int exponent) {
		int result = 1;
		// Square and multiply: exponent 5 (binary 101) gives base * base^4; products wrap on
		// overflow.
		while (exponent > 0) {
			if ((exponent & 1) != 0)
				result *= base;
			base *= base;
			exponent >>= 1;
		}
		return result;
	}
}
