public class AnimCache {
	public static Archive archive;
}
