public class InterfaceLoader {
	public static int lookTileX;

	public static boolean load(int guard, int groupId) {
		throw new UnsupportedOperationException("not written");
	}

	public static void unloadInterface(int groupId, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
