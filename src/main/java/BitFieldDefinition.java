public class BitFieldDefinition {

	public static void loadTile(int level, int maxX, Buffer buffer, byte guard, int minX, int flag, int x, int y) {
		throw new UnsupportedOperationException("not written");
	}
}
