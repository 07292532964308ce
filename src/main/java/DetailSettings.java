/**
 * Holds two shared detail flags, lowDetail and lowMemory, both false at the start.
 */
public class DetailSettings {
	public static boolean lowDetail;
	public static boolean lowMemory;
}
