public class ObjectRenderable {
	public static boolean inputPromptActive;
}
