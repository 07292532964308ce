/**
 * Holds a shared login flag and a removal count, and has no logic.
 */
public class ClientSession {

	public static boolean loginFlag;
	public static int removalCount;
}
