public class Credentials {
	public static GameString username;
	public static GameString password;
}
