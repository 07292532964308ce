public class MapFlags {
	public static boolean restrictedFlag;
}
