public class LoadCounter {
	public static GameString stage30Text;

	/** Returns how many of the files needed at loading stage 60 are ready in the two stores. */
	public static int countReady(int guard, Archive first, Archive second) {
		throw new UnsupportedOperationException("not written");
	}
}
