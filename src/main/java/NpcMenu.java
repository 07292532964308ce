public class NpcMenu {

	/** Adds the menu options of an npc (definition, npc index) under the mouse at (localX, localY). */
	public static void addNpcOptions(int localX, int localY, int guard, NpcDefinition definition, int index) {
		throw new UnsupportedOperationException("not written");
	}
}
