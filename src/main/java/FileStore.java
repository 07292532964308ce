/**
 * Holds one shared table of byte arrays, null until something assigns it.
 */
public class FileStore {

	public static byte[][] mapData;
}
