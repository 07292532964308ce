public class TextUtil {

	public static GameString separator;
}
