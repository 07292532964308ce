public class ResourceNode {
	public static GameString regionPrefix;

	public static void clearStatics(int guard) {
		regionPrefix = null;
	}
}
