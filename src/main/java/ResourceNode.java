public class ResourceNode {
	public static AbstractRenderer midRight;
	public static GameString regionPrefix;

	public static void clearStatics(int guard) {
		midRight = null;
		regionPrefix = null;
	}
}
