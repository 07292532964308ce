public class PlayerTarget {
	public static int lastIndex;
}
