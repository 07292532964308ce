/**
 * Holds one shared lowMemory flag, which is false until something sets it.
 */
public class ClientFlags {

	public static boolean lowMemory;
}
