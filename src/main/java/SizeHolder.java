/**
 * Holds one static int, sizeZ, which starts at 0.
 */
public class SizeHolder {
	public static int sizeZ;
}
