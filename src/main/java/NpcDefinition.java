public class NpcDefinition extends CacheableNode {

	public static int noiseStepZ;
	public static GameString spellActionText;

	public int id;
	public int size;
	public int animId;
	public int moveY;
	public int height;
	public int lastTarget;
	public int orientation;
	public int targetId;
	public int hitType;
	public int emoteId;
	public int headIcon;
	public boolean minimapVisible;
	public boolean active;
	public int[] transformIds;
	/** The npc's model: these models of the model archive joined (Npc.getChild). */
	public int[] modelIds;
	public int varbitId;
	public int varpId;

	public static void addPlayerOptions(Player player, boolean force, int localY, int localX, int index) {
		throw new UnsupportedOperationException("not written");
	}

	/**
	 * Picks the transform by varbit when one is set, otherwise by varp, as LocDefinition.getMorphed
	 * does. An index that is negative, past the end of transformIds, or pointing at -1 gives null.
	 */
	public NpcDefinition transform(int i) {
		int stateIndex = -1;
		if (varbitId != -1) {
			stateIndex = WindowFocus.readVarBit((byte) 107, varbitId);
		} else if (varpId != -1) {
			stateIndex = ConnectAttempts.clientVarps[varpId];
		}
		if (stateIndex >= 0 && stateIndex < transformIds.length && transformIds[stateIndex] != -1) {
			return ArchiveCleaner.getNpcDefinition(0, transformIds[stateIndex]);
		}
		return null;
	}
}
