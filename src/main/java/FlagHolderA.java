public class FlagHolderA {

	public static int[] counts;
	public static boolean dirty;
}
