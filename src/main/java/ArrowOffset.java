public class ArrowOffset {
	public static int offsetX;
}
