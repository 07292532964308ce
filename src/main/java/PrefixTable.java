public class PrefixTable {
	public static GameString colorPrefix7;
	public static GameString colorPrefix7Alt;
}
