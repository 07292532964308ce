public class ViewController {
	public static boolean sceneDirty;
}
