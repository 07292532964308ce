/**
 * Holds sumB, a shared int array that stays null until allocated.
 */
public class ByteStream {

	public static int[] sumB;
}
