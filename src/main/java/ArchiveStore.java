/**
 * Holds one public static GameString, infoB, null until something assigns it.
 */
public class ArchiveStore {
	public static GameString infoB;
}
