public class ObjectRenderable {
	public static boolean chatboxDirty;
	public static boolean inputPromptActive;
}
