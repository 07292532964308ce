public class InputFlags {
	public static boolean needsRedraw;
}
