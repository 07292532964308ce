public class ConfigEntry extends CacheableNode {
	public static int offsetX;
	public static int spriteWidth;
	public int[] values;

	public void decode(Buffer buffer, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
