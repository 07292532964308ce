public class ArchiveStore {
	public static Archive archive;
	public static GameString infoB;
}
