public class FlagHolderB {

	public static boolean dirty;
}
