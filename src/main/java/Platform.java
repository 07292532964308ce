public class Platform {
	public static String primaryVersion;
	public static String secondaryVersion;
}
