public class TextMatches {
	public static int unusedB;
}
