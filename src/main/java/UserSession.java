public class UserSession {
	public static String userId;
}
