/**
 * Holds the shared static long serverSeed, which is zero until it is assigned.
 */
public class SeedNode {
	public static long serverSeed;
}
