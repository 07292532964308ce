/**
 * Holds one public static GameString, effectPrefix3Alt, null until something assigns it.
 */
public class ArchiveIndex {
	public static GameString effectPrefix3Alt;
}
