/**
 * Holds one shared Archive reference, which is null until some code assigns it.
 */
public class ArchiveCache {
	public static Archive archive;
}
