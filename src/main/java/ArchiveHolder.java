/**
 * Holds two public static Archive references, archive and archiveC, shared by all code.
 */
public class ArchiveHolder {
	public static Archive archive;
	public static Archive archiveC;
}
