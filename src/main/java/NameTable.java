public class NameTable {
	/**
	 * Base-37 digits of a name: 0 is '_' (the space of a name), 1 to 26 'a' to 'z', 27 to 36 '0'
	 * to '9'.
	 */
	public static byte[] base37Chars = { '_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9' };
	public static int[] spanLengths;
}
