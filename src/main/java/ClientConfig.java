/**
 * Holds one shared CachedArchive, store0, and has no logic.
 */
public class ClientConfig {

	public static CachedArchive store0;
}
