public class ResourceNode {
	public static AbstractRenderer midRight;

	public static void clearStatics(int guard) {
		midRight = null;
	}
}
