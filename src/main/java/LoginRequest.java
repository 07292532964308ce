/**
 * Holds two shared statics: a text prefix and a linked node.
 */
public class LoginRequest {
	public static GameString ignorePrefix;
	public static LinkedNode socketRequest;
}
