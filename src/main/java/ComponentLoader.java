public class ComponentLoader {
	/** The archives of the animation loaders: configs, frame bases (archive 1) and frames (archive 0). */
	public static void setStores(Archive archiveA, Archive archiveB, int guard, Archive archiveC) {
		ConfigOptions.archive = archiveA;
		BitmapPool.fallbackArchive = archiveB;
		ArchiveCache.archive = archiveC;
	}
}
