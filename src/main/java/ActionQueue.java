public class ActionQueue {
	public static int actionCount;

	public static boolean tryAction(boolean flag, int guard, int a, int b, int c, int d, int destX, int srcX, int e, int g, int srcY, int destY) {
		throw new UnsupportedOperationException("not written");
	}
}
