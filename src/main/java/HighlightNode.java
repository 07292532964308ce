/**
 * Holds one static int, highlightedId, which is zero until set.
 */
public class HighlightNode {
	public static int highlightedId;
}
