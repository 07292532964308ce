/**
 * Holds the script Archive and a LoginCache built with the argument 64.
 */
public class ScriptStore {
	public static Archive scriptArchive;
	public static LoginCache scriptCache = new LoginCache(64);
}
