/**
 * Holds one static long, usernameHash, which starts at 0.
 */
public class SessionNode {
	public static long usernameHash;
}
