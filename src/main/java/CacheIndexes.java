public class CacheIndexes {

	public static void clearStatics(int guard) {
	}
}
