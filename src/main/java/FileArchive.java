public class FileArchive {

	public static GameString modPrefix;
}
