/**
 * Offers only clearStatics, which takes no arguments and does nothing.
 */
public class HashTable {

	public static void clearStatics() {
	}
}
