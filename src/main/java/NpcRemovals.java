public class NpcRemovals {
	/** Npcs dropped by the last npc update; at most one entry per local npc (Npc.npcIndices). */
	public static int[] indices = new int[32768];
}
