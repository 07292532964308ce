/**
 * Holds colonSuffix, a shared GameString that is null until something assigns it.
 */
public class TextSuffixes {
	public static GameString colonSuffix;
}
