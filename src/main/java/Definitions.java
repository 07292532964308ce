/**
 * Holds a shared LoginCache, built with 64 as its argument, and a failOnMissing flag.
 */
public class Definitions {
	public static LoginCache entityCache = new LoginCache(64);
	public static boolean failOnMissing;
}
