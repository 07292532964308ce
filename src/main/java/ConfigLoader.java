public class ConfigLoader {
	public static Sprite cachedSprite;

	/** The archives of the spot-animation definitions: models and configs (group 13). */
	public static void setStores(Archive archiveA, byte guard, Archive archiveB) {
		client.gameArchive = archiveA;
		Node.widgetArchive = archiveB;
	}
}
