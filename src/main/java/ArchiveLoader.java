public class ArchiveLoader {

	public static boolean isLoaded(boolean flag, Archive archive, int id) {
		throw new UnsupportedOperationException("not written");
	}
}
