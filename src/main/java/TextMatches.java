/**
 * Holds matchCount, a shared int that starts at 0.
 */
public class TextMatches {
	public static int matchCount;
}
