public class StateReset {

	/**
	 * Logout's cache reset (Scrollable.resetClientState): the placed objects' definitions and the
	 * models and entities built from them.
	 */
	public static void resetState(int guard) {
		CacheHolder.definitionCache.flush(false);
		WrappedRuntimeException.rawModelCache.flush(false);
		SceneCaches.modelCache.flush(false);
		Definitions.entityCache.flush(false);
	}
}
