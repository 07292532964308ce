public class TextBlock {
	public static GameString label10B;
	public static GameString label8B;
}
