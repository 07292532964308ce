public class SequenceLoader {
	public static int activeMode;
	public static Sprite cachedSprite;
	public static boolean forceReload;

	public static Sequence getSequence(int guard, int id) {
		throw new UnsupportedOperationException("not written");
	}
}
