/**
 * A static holder for one archive reference, which clearStatics sets back to null.
 */
public class NodeCache {
	public static Archive archive;

	public static void clearStatics(int guard) {
		archive = null;
	}
}
