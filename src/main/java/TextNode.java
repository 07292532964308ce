public class TextNode {
	// One flag per camera effect; the reset packet clears all five.
	public static boolean[] effectActive = new boolean[5];
	public static GameString examineOption;
}
