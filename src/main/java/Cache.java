public class Cache {
	public static boolean listChanged;
	public static TaskQueue secondaryTask;
}
