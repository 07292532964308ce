public class ClientFlags {

	public static boolean dragLocked;
	public static boolean lowMemory;
}
