public class MapNames {
	public static GameString mapPrefix;
}
