public class FileStore {

	public static byte[][] mapData;
	public static int missingCount;
	public static GameString moderatorPrefix;
}
