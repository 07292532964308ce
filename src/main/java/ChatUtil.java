public class ChatUtil {

	public static int[] textColors;
}
