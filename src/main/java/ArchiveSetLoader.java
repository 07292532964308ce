public class ArchiveSetLoader {
	public static int itemInUse;
}
