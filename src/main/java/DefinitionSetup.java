public class DefinitionSetup {
	/** The config archive for the definition loaders that read only configs. */
	public static void setStore(boolean flag, Archive archive) {
		// One archive serves all three loaders.
		VarBitDefinition.archive = archive;
		NodeCache.archive = archive;
		ArchiveRegistry.configArchive = archive;
	}
}
