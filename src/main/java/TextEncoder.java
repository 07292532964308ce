public class TextEncoder {
	public static GameString label9B;
}
