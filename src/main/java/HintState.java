/**
 * Holds one static int, hintArrowNpcIndex, which starts at zero.
 */
public class HintState {
	public static int hintArrowNpcIndex;
}
