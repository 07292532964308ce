/**
 * Holds a single shared static int array and nothing else.
 */
public class LandscapeData {
	public static int[] landscapeIds;
}
