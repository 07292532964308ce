public class FontCache {

	public static Archive archive;

	/**
	 * Logout's cache reset (Scrollable.resetClientState): the carried items' definitions, their
	 * models and their icons.
	 */
	public static void resetCaches(int i) {
		AnimationCatalog.objectDefinitionCache.flush(false);
		ObjectDefinition.cache.flush(false);
		ObjectDefinition.spriteCache.flush(false);
	}
}
