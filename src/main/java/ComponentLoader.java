public class ComponentLoader {
	/** The archives of the animation loaders: configs, frames (archive 1) and frame bases (archive 0). */
	public static void setStores(Archive archiveA, Archive archiveB, int guard, Archive archiveC) {
		ConfigOptions.archive = archiveA;
		AnimCache.archive = archiveB;
		ArchiveCache.archive = archiveC;
	}
}
