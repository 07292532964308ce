public class FileStore {

	public static byte[][] mapData;
	public static GameString moderatorPrefix;
}
