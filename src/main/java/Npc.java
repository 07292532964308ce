public class Npc extends Actor {

	public static int action4Count;
	public static int cameraYaw;
	public static GameString effectPrefix1;
	public static GameString effectPrefix1Alt;
	public static int listChangeCount;
	public static GameString locUseSeparator;
	public static int lookHeight;
	// Local npc list: slots into CacheableNode.npcs, which holds 32768 entries.
	public static int[] npcIndices = new int[32768];

	public NpcDefinition definition;

	public static void beginChatboxDraw(byte check) {
		throw new UnsupportedOperationException("not written");
	}

	public static void prepareMinimap(byte check) {
		throw new UnsupportedOperationException("not written");
	}

	public static void drawOnMinimap(int x, Sprite sprite, int y, byte check) {
		throw new UnsupportedOperationException("not written");
	}

	@Override
	public Model getChild(int i) {
		throw new UnsupportedOperationException("not written");
	}

	/**
	 * An npc is reported once its definition is known.
	 */
	@Override
	public boolean isMoving(int i) {
		return definition != null;
	}
}
